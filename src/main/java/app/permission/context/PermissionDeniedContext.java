package app.permission.context;

import com.permissionx.guolindev.dialog.RationaleDialog;
import com.permissionx.guolindev.request.ForwardScope;

/**
 * Given when permissions are refused for good: execute shows the dialog, whose positive button
 * opens the app's settings screen.
 */
public class PermissionDeniedContext {

    private final ForwardScope scope;

    public PermissionDeniedContext(ForwardScope scope) {
        this.scope = scope;
    }

    public void execute(RationaleDialog dialog) {
        scope.showForwardToSettingsDialog(dialog);
    }
}
