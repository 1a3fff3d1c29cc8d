/*
 * Ends the wait that starts after a successful cancel. Whether the store reports the order not
 * paid, reports it paid or fails, each callback dismisses the activity's progress dialog and
 * clears paying. It reaches the activity through subscriber.listener.
 */
package com.melrato.app.activity.payment.order.detail;

import app.order.store.PaidOrderStore;

public class CancelOrderCallback implements PaidOrderStore.OrderCallback {
    private final CancelOrderSubscriber subscriber;

    public CancelOrderCallback(CancelOrderSubscriber cancelOrderSubscriber) {
        this.subscriber = cancelOrderSubscriber;
    }

    @Override
    public void onNotPaid(String orderNo) {
        subscriber.listener.activity.progressDialog.dismiss();
        subscriber.listener.activity.paying = false;
    }

    @Override
    public void onPaid(String orderNo) {
        subscriber.listener.activity.progressDialog.dismiss();
        subscriber.listener.activity.paying = false;
    }

    @Override
    public void error(Throwable e) {
        subscriber.listener.activity.progressDialog.dismiss();
        subscriber.listener.activity.paying = false;
    }
}
