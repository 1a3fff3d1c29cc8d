/*
 * Starts a refund for one sub-order. It fetches the refund amount first, then, based on the
 * response code, shows a dialog, shows a toast or opens a refund screen. startRefund calls
 * callback.onStarted and sends the request, bound to the activity's lifecycle.
 * RefundAmountSubscriber handles the reply and calls callback.onFinished on both success and
 * error. On code 1 it goes straight to proceedRefund, or it first asks for confirmation when the
 * reply needs a quark refund. chooseRefundScreen then chooses between the express-number screen
 * and the general refund screen.
 */
package app.order.refund;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.payment.order.refund.InputExpressNoAty;
import com.melrato.app.activity.payment.order.refund.OrderRefundAty;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.bean.order.OrderRefundAmountResponse;
import com.melrato.app.bean.order.RefundType;

import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;

import com.afollestad.materialdialogs.DialogAction;

/**
 * 处理退款逻辑
 */
public class RefundLauncher {
    /**
     * onStarted is called before the request is sent. onFinished is called from the subscriber's
     * onNext or onError, so callers can use this pair to show and hide a loading state.
     */
    public interface RefundRequestCallback {
        void onStarted();
        void onFinished();
    }

    /**
     * The activity is passed twice to the subscriber: once as the Context for ZXSubscriber and
     * once as the BaseActivity used to build dialogs.
     */
    public void startRefund(@NonNull Order3.SubOrder order, @NonNull RefundType type, @NonNull BaseActivity activity, @NonNull RefundRequestCallback callback) {
        callback.onStarted();
        ApiClient.getRetrofit().create(OrderApi.class).getRefundAmount(order.order_no)
                .compose(activity.<OrderRefundAmountResponse>bindToLifecycle())
                .compose(RxSchedulers.<OrderRefundAmountResponse>applySchedulers())
                .subscribe(new RefundAmountSubscriber(this, activity, callback, activity, order, type));
    }

    /**
     * Static entry point that forwards to chooseRefundScreen on the given instance. The subscriber
     * and the confirm listener use it to continue once a refund may go ahead.
     */
    public static void proceedRefund(RefundLauncher instance, Activity activity, Order3.SubOrder order, RefundType type, OrderRefundAmountResponse response) {
        instance.chooseRefundScreen(activity, order, type, response);
    }

    private void chooseRefundScreen(Activity activity, Order3.SubOrder order, RefundType type, OrderRefundAmountResponse response) {
        // Stays -1 when order is null; otherwise it takes the order's have_materials value.
        int ret = -1;
        if (order != null) {
            ret = order.have_materials;
        }
        // Compares the charged total with the refund total, counting each quark as 100 cash units.
        // For example, charged cash 500 with quark 2 gives 700; refund cash 700 with quark 0 also
        // gives 700, so equals is true.
        boolean equals = (response.getCharged_cash() + response.getCharged_quark() * 100) == (response.getRefund_cash() + response.getRefund_quark() * 100);
        // The express-number screen opens only for a live refund whose order has have_materials
        // exactly 1 and whose refund total equals the charged total. Every other case, including a
        // null order, goes to OrderRefundAty with the refund type.
        if (type == RefundType.REFUND_LIVE && ret != -1 && ret == 1 && equals) {
            InputExpressNoAty.start(activity, order, response);
        } else {
            OrderRefundAty.startWithRefund(activity, order, response, type);
        }
    }

    /**
     * Keeps the launcher, activity, order and type, so the refund can continue once the amount
     * reply arrives, whether directly or from a dialog button.
     */
    public static class RefundAmountSubscriber extends ZXSubscriber<OrderRefundAmountResponse> {

        private final BaseActivity activity;
        private final RefundLauncher launcher;
        private final RefundRequestCallback callback;
        private final Order3.SubOrder order;
        private final RefundType type;

        public RefundAmountSubscriber(RefundLauncher launcher, Context context, RefundRequestCallback callback, BaseActivity activity, Order3.SubOrder order, RefundType type) {
            super(context);
            this.launcher = launcher;
            this.callback = callback;
            this.activity = activity;
            this.order = order;
            this.type = type;
        }

        @Override
        public void onNext(final OrderRefundAmountResponse refundAmountResponse) {
            super.onNext(refundAmountResponse);
            // onFinished runs before any branch, so the caller's loading state ends even when the
            // reply is null or carries an error code.
            callback.onFinished();
            // A null reply shows a generic error toast and stops here.
            if (refundAmountResponse == null) {
                App.getInstance().showIconToast("未知错误", 0);
                return;
            }
            if (refundAmountResponse.getCode() == 1) {
                // When the reply needs a quark refund, the user must confirm first. The positive
                // button goes on with this same reply, and the negative button only closes the
                // dialog, so no refund starts.
                if (refundAmountResponse.isNeed_refund_quark()) {
                    new MaterialDialog.Builder(activity)
                            .content(R.string.refund_only_support_quark)
                            .positiveText("好的")
                            .negativeText("取消")
                            .onPositive(new RefundConfirmListener(this, refundAmountResponse))
                            .onNegative(new RefundCancelListener(this))
                            .show();
                } else {
                    proceedRefund(launcher, activity, order, type, refundAmountResponse);
                }
            } else if (refundAmountResponse.getCode() == 20100) {
                new MaterialDialog.Builder(activity)
                        .title("退款失败")
                        .content(type == RefundType.REFUND_LIVE ? R.string.refund_fail_live : R.string.refund_fail_other)
                        .positiveText("好的")
                        .onPositive(new RefundFailDismissListener(this))
                        .show();
            } else if (!TextUtils.isEmpty(refundAmountResponse.getMsg())) {
                new MaterialDialog.Builder(activity)
                        .title("无法退款")
                        .content((CharSequence) refundAmountResponse.getMsg())
                        .positiveText("好的")
                        .onPositive(new RefundMessageDismissListener(this))
                        .show();
            } else {
                App.getInstance().showIconToast("未知错误", 0);
            }
        }


        @Override
        public void onError(Throwable e) {
            // onFinished runs here too, so every onStarted is matched whether the request succeeds
            // or fails.
            super.onError(e);
            callback.onFinished();
        }


        /**
         * Reads the launcher, activity, order and type from the subscriber, and uses the reply it
         * was given instead of fetching the amount again.
         */
        private static class RefundConfirmListener implements MaterialDialog.SingleButtonCallback {
            private final RefundAmountSubscriber subscriber;
            private final OrderRefundAmountResponse response;

            public RefundConfirmListener(RefundAmountSubscriber refundAmountSubscriber, OrderRefundAmountResponse refundAmountResponse) {
                this.subscriber = refundAmountSubscriber;
                response = refundAmountResponse;
            }

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                proceedRefund(subscriber.launcher, subscriber.activity, subscriber.order, subscriber.type, response);
            }
        }

        /**
         * Only closes the dialog; no refund screen opens.
         */
        private static class RefundCancelListener implements MaterialDialog.SingleButtonCallback {
            private final RefundAmountSubscriber subscriber;

            private RefundCancelListener(RefundAmountSubscriber subscriber) {
                this.subscriber = subscriber;
            }

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }

        /**
         * Closes the code-20100 failure dialog and does nothing else.
         */
        private static class RefundFailDismissListener implements MaterialDialog.SingleButtonCallback {
            private final RefundAmountSubscriber subscriber;

            private RefundFailDismissListener(RefundAmountSubscriber subscriber) {
                this.subscriber = subscriber;
            }

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }

        /**
         * Closes the server-message dialog and does nothing else.
         */
        private static class RefundMessageDismissListener implements MaterialDialog.SingleButtonCallback {
            private final RefundAmountSubscriber subscriber;

            private RefundMessageDismissListener(RefundAmountSubscriber subscriber) {
                this.subscriber = subscriber;
            }

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }
    }
}
