/*
 * Click handler for the negative button of the storage-permission rationale dialog shown during an
 * update download. It dismisses the dialog and, unless the update is mandatory, schedules the
 * splash navigation after 1000 ms. An optional update can therefore be declined without blocking
 * the launch, while a mandatory one keeps the user on the splash.
 */
package com.melrato.app.activity.splash;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.address.PermissionRationaleDialog;

public class RationaleClickListener implements View.OnClickListener {

    public final StorageRationaleListener storageRationaleListener;
    public final PermissionRationaleDialog dialog;

    public RationaleClickListener(StorageRationaleListener storageRationaleListener, PermissionRationaleDialog dialog) {
        this.storageRationaleListener = storageRationaleListener;
        this.dialog = dialog;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        dialog.dismiss();
        if (!storageRationaleListener.mustUpdate) {
            SplashActivity.scheduleNavigation(storageRationaleListener.activity, 1000);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
