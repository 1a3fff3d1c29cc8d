/*
 * Receives the outcome of the order poll that ChargeCallback starts for a code-1000 reply, reading
 * the dialog, context and sourceType from that owner. Every outcome first dismisses the dialog
 * shown before polling. Success opens the group-share page when activity_type is 1 and the success
 * page otherwise, while a pending order or an error ends in a toast.
 */
package com.melrato.app.activity.payment.order.choose_payments;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.live.signup.ClassGroupShareAty;
import com.melrato.app.activity.payment.order.OrderSuccessAty2;
import com.melrato.app.bean.order.Order2;

import app.order.poll.OrderPoller;

public class OrderCallback implements OrderPoller.Callback2 {

    private final ChargeCallback owner;

    public OrderCallback(ChargeCallback chargeCallback) {
        this.owner = chargeCallback;
    }

    @Override
    public void onSuccess(Order2 order) {
        if (owner.dialog.isShowing()) {
            owner.dialog.dismiss();
        }
        if (order.activity_type == 1){
            //跳转至我的团购分享页
            ClassGroupShareAty.start(owner.context, order.order_no, order.activity_info.group_id+ "", owner.sourceType,order.product_type);
        } else {
            OrderSuccessAty2.launch(owner.context, order.order_no, owner.sourceType);
        }
    }

    @Override
    public void onPending(Order2 order) {
        if (owner.dialog.isShowing()) {
            owner.dialog.dismiss();
        }
        App.getInstance().showToast(owner.context.getString(R.string.payment_fail));
    }

    @Override
    public void error(Throwable e) {
        if (owner.dialog.isShowing()) {
            owner.dialog.dismiss();
        }
        // The toast text is the exception's own message.
        App.getInstance().showToast(e.getMessage());
    }
}
