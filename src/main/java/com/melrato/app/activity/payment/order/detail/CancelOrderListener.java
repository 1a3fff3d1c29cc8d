/*
 * Handles the positive button of the cancel dialog. It closes the dialog and sends cancelOrder for
 * orderId, with the subscription tied to the activity lifecycle and passed through the app's
 * RxSchedulers transformer. The response goes to CancelOrderSubscriber, and the tap is then
 * reported to Sensors analytics.
 */
package com.melrato.app.activity.payment.order.detail;

import android.content.DialogInterface;

import app.net.error.RxSchedulers;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CancelOrderListener implements DialogInterface.OnClickListener {
    final OrderDetailAty activity;
    final String orderId;

    public CancelOrderListener(OrderDetailAty orderDetailAty, String orderId) {
        activity = orderDetailAty;
        this.orderId = orderId;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.orderApi.cancelOrder(orderId).compose(activity.bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new CancelOrderSubscriber(this, OrderDetailAty.contextOf(activity)));
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
