/*
 * Collects the permissions and the optional callbacks, and builds the PermissionX request only in
 * callback(). The calls go with(..), then permission(..), then rationale(..) and onDenied(..) as
 * needed, and callback(..) last. The setters only store fields, so anything set after callback()
 * has no effect on the request already sent. Each listener is wrapped so that it sees only a
 * context whose execute(dialog) shows the matching PermissionX dialog.
 */
package app.permission;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionMediator;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.List;

import app.permission.context.PermissionDeniedContext;
import app.permission.context.PermissionGrantedContext;
import app.permission.listener.PermissionDeniedAction;
import app.permission.listener.PermissionDeniedListener;
import app.permission.listener.PermissionGrantedListener;

/**
 * 权限申请, on PermissionX: with(..).permission(..), then optionally rationale(..) (after a
 * refusal that may be asked again) and onDenied(..) (after "don't ask again"), and callback(..),
 * which sends the request and gets its result.
 */
public class PermissionRequest {

    /**
     * Taken from PermissionX.init for either an activity or a fragment.
     */
    private final PermissionMediator mediator;
    /**
     * Empty until permission(..) is called, so callback() without it requests nothing.
     */
    private String[] permissions = new String[0];
    private PermissionDeniedListener rationaleListener;
    private PermissionDeniedAction deniedAction;

    private PermissionRequest(PermissionMediator mediator) {
        this.mediator = mediator;
    }

    public static PermissionRequest with(FragmentActivity activity) {
        return new PermissionRequest(PermissionX.init(activity));
    }

    public static PermissionRequest with(Fragment fragment) {
        return new PermissionRequest(PermissionX.init(fragment));
    }

    public PermissionRequest permission(String... permissions) {
        // Each call replaces the earlier array; permissions are not added up.
        this.permissions = permissions;
        return this;
    }

    /**
     * Explains a refused permission; the listener shows its dialog through the context, whose
     * positive button asks again.
     */
    public PermissionRequest rationale(PermissionDeniedListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    /**
     * For permissions refused for good; the dialog's positive button opens the app's settings.
     */
    public PermissionRequest onDenied(PermissionDeniedAction action) {
        this.deniedAction = action;
        return this;
    }

    public void callback(final PermissionGrantedListener listener) {
        // The builder is made from the fields as they are now, so each call to callback() sends a
        // new request.
        PermissionBuilder builder = mediator.permissions(permissions);
        if (rationaleListener != null) {
            // Registered only when a rationale listener was given.
            builder.onExplainRequestReason(new ExplainReasonCallback() {
                @Override
                public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                    // The scope is wrapped so the listener can only show the explanation dialog
                    // through execute.
                    rationaleListener.showRationale(new PermissionGrantedContext(scope), deniedList);
                }
            });
        }
        if (deniedAction != null) {
            // Registered only when an onDenied action was given.
            builder.onForwardToSettings(new ForwardToSettingsCallback() {
                @Override
                public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                    // The scope is wrapped so the action can only show the settings dialog through
                    // execute.
                    deniedAction.onAction(new PermissionDeniedContext(scope), deniedList);
                }
            });
        }
        builder.request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                // A null listener is allowed, and the result is then dropped.
                if (listener != null) {
                    listener.onResult(allGranted, grantedList, deniedList);
                }
            }
        });
    }
}
