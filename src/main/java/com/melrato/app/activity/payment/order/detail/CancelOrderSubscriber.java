/*
 * Handles the cancel response. A result of 1 shows the progress dialog, sets paying and asks
 * PaidOrderStore to reload this order with a CancelOrderCallback that ends the wait; any other
 * result only shows a failure toast.
 */
package com.melrato.app.activity.payment.order.detail;

import android.content.Context;

import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.order.OrderCancelResponse;

import app.order.store.PaidOrderStore;

public class CancelOrderSubscriber extends ZXSubscriber<OrderCancelResponse> {
    final CancelOrderListener listener;

    public CancelOrderSubscriber(CancelOrderListener cancelOrderListener, Context context) {
        super(context);
        listener = cancelOrderListener;
    }

    @Override
    public void onNext(OrderCancelResponse ret) {
        super.onNext(ret);
        if (ret.getResult() == 1) {
            listener.activity.progressDialog.show();
            listener.activity.paying = true;
            PaidOrderStore.getInstance().loadOrders(listener.activity,listener.orderId,new CancelOrderCallback(this));
            // This toast appears as soon as the reload has started, before the reload finishes.
            App.getInstance().showToast("订单已取消");
        } else {
            App.getInstance().showToast("订单取消失败");
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }
}
