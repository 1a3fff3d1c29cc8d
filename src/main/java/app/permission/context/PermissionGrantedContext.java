package app.permission.context;

import com.permissionx.guolindev.dialog.RationaleDialog;
import com.permissionx.guolindev.request.ExplainScope;

/**
 * Given to a rationale listener: execute shows the explanation dialog, whose positive button asks
 * for the permissions again.
 */
public class PermissionGrantedContext {

    private final ExplainScope scope;

    public PermissionGrantedContext(ExplainScope scope) {
        this.scope = scope;
    }

    public void execute(RationaleDialog dialog) {
        scope.showRequestReasonDialog(dialog);
    }
}
