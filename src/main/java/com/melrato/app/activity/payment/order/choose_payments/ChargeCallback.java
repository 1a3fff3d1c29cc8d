/*
 * Acts on the reply to a charge request queued by payWithDialog, after first dismissing the
 * progress dialog. Code 1 hands the charge JSON to Pingpp for the "alipay" and "wx" channels, or
 * routes the QR credential for "alipay_qr" and "wx_pub_qr" to a native page. Code 1000 polls the
 * order through OrderCallback, which reads this object's public fields. Any other code shows the
 * server message, and a missing body or a failed call shows the payment_fail toast.
 */
package com.melrato.app.activity.payment.order.choose_payments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.bean.charge.ChargeResponse;
import com.pingplusplus.android.Pingpp;

import app.router.PageRouter;
import app.order.poll.OrderPoller;
import app.util.Logger2;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ChargeCallback implements Callback<ChargeResponse> {

    /**
     * These fields are public so that OrderCallback can dismiss this dialog and navigate from this
     * context with this source type once polling ends.
     */
    public final Dialog dialog;
    public final String payChannel;
    public final Context context;
    public final String orderNo;
    public final int sourceType;

    public ChargeCallback(Dialog dialog, String payChannel, Context context, String orderNo, int sourceType) {
        this.dialog = dialog;
        this.payChannel = payChannel;
        this.context = context;
        this.orderNo = orderNo;
        this.sourceType = sourceType;
    }


    @Override
    public void onResponse(Call<ChargeResponse> call, Response<ChargeResponse> response) {
        if (response.body() != null) {
            Logger2.log("当前线程----》" + Thread.currentThread().getName());
            //隐藏弹窗
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response.body().getCode() == 1) {
                String chargeString = response.body().getChargeJson();
                // The context is cast to Activity here, so callers using these two channels must
                // pass an Activity. A code-1 reply for any channel outside the four named here
                // does nothing further.
                if (payChannel.equals("alipay") || payChannel.equals("wx")) {
                    Pingpp.createPayment((Activity) context, chargeString);
                } else if (payChannel.equals("alipay_qr") || payChannel.equals("wx_pub_qr")) {
                    // Both the credential and the flag follow the channel: "alipay_qr" gives the
                    // alipay_qr credential and true, and "wx_pub_qr" gives the wx_pub_qr
                    // credential and false.
                    OtherPayActivity.PayInfo payInfo = OtherPayActivity.PayInfo.create(orderNo,
                        payChannel.equals("alipay_qr") ? response.body().getCharge().getCredential().alipay_qr : response.body().getCharge().getCredential().wx_pub_qr,
                        payChannel.equals("alipay_qr"),
                        response.body().getCharge().getCreated(),
                        response.body().getCharge().getAmount());
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("transferData", payInfo);
                    PageRouter.route(context, "sample://nativePage/otherPay", map);
                }
            } else if (response.body().getCode() == 1000) {
                if (TextUtils.isEmpty(orderNo)) {
                    return;
                }
                // The dialog was dismissed above, so it is shown again to cover polling;
                // OrderCallback dismisses it on every outcome.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                new OrderPoller().poll(orderNo, new OrderCallback(this));
            } else {
                App.getInstance().showToast(response.body().getMsg());
            }
        } else {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            App.getInstance().showToast(context.getString(R.string.payment_fail));
        }
    }

    @Override
    public void onFailure(Call<ChargeResponse> call, Throwable t) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        App.getInstance().showToast(context.getString(R.string.payment_fail));
    }

}
