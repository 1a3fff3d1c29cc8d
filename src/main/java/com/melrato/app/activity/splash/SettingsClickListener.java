/*
 * Click handler for the negative button of the dialog that forwards a denied storage permission to
 * settings. It dismisses the dialog and, when the update is optional, resumes the splash
 * navigation after 1000 ms. With a mandatory update the user stays on the splash screen.
 */
package com.melrato.app.activity.splash;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.address.PermissionRationaleDialog;

public class SettingsClickListener implements View.OnClickListener {
    public final StorageDeniedListener storageDeniedListener;
    public final PermissionRationaleDialog dialog;

    public SettingsClickListener(StorageDeniedListener storageDeniedListener, PermissionRationaleDialog dialog) {
        this.storageDeniedListener = storageDeniedListener;
        this.dialog = dialog;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        dialog.dismiss();
        if (!storageDeniedListener.mustUpdate) {
            SplashActivity.scheduleNavigation(storageDeniedListener.activity, 1000);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
