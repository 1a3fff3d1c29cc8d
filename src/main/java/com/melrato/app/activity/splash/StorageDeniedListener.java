/*
 * PermissionX callback that runs when storage permission must be granted in system settings before
 * an update download. It builds a rationale dialog on the splash activity's context and wires its
 * cancel button to SettingsClickListener with the same mustUpdate flag. It then hands the dialog
 * to the forward scope, which handles the settings button.
 */
package com.melrato.app.activity.splash;

import com.melrato.app.R;

import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;

import app.ui.address.PermissionRationaleDialog;

import java.util.List;

public class StorageDeniedListener implements ForwardToSettingsCallback {
    public final SplashActivity activity;
    public final boolean mustUpdate;

    public StorageDeniedListener(SplashActivity splashActivity, boolean mustUpdate) {
        activity = splashActivity;
        this.mustUpdate = mustUpdate;
    }

    @Override
    public void onForwardToSettings(ForwardScope forwardScope, List<String> deniedPermissions) {
        PermissionRationaleDialog dialog = new PermissionRationaleDialog(SplashActivity.getStorageContext(activity), "权限申请", deniedPermissions);
        dialog.show();
        dialog.setNegativeText("取消").setPositiveText("设置");
        dialog.setNegativeClickListener(new SettingsClickListener(this, dialog));
        // The update-storage text is set only when at least one permission is listed; with an
        // empty list the dialog keeps the content its constructor gave it.
        if (deniedPermissions.size() != 0) {
            dialog.setContent(activity.getString(R.string.permission_storage_update));
        }
        forwardScope.showForwardToSettingsDialog(dialog);
    }
}
