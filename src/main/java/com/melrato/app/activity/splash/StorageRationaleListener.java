/*
 * PermissionX callback that explains why storage access is needed before an update download. It
 * shows a rationale dialog on the splash activity's context and routes its cancel button to
 * RationaleClickListener with the mustUpdate flag. It then passes the dialog to the explain scope,
 * whose confirm button asks for the permission again.
 */
package com.melrato.app.activity.splash;

import com.melrato.app.R;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;

import app.ui.address.PermissionRationaleDialog;

import java.util.List;

public class StorageRationaleListener implements ExplainReasonCallback {
    public final SplashActivity activity;
    public final boolean mustUpdate;

    public StorageRationaleListener(SplashActivity splashActivity, boolean mustUpdate) {
        activity = splashActivity;
        this.mustUpdate = mustUpdate;
    }

    @Override
    public void onExplainReason(final ExplainScope explainScope, List<String> list) {
        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(SplashActivity.getPermissionContext(activity), "权限申请", list);
        dialog.show();
        dialog.setNegativeText("取消").setPositiveText("好的");
        dialog.setNegativeClickListener(new RationaleClickListener(this, dialog));
        // The update-storage text applies only when the list is non-empty; otherwise the dialog
        // keeps its constructor content.
        if (list.size() != 0) {
            dialog.setContent(activity.getString(R.string.permission_storage_update));
        }
        explainScope.showRequestReasonDialog(dialog);
    }
}
