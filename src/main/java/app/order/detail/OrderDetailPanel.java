/*
 * Drives the bottom bar of an order detail screen. It finds a payment region and an action-button
 * region inside the activity's detail_bottom view, then shows one, the other or neither according
 * to the order's activity fields, state and product type. setOrder must run before any click,
 * because every handler reads the order field. The pay button asks the activity's orderApi for a
 * charge on the chosen channel with the quark deduction, then opens a QR payment screen or passes
 * the charge JSON to Pingpp. A debounced listener shows a spinner while the request runs and
 * restores the button afterwards.
 */
package app.order.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrato.app.R;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.payment.order.detail.OrderDetailAty;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.activity.user.order.ClassPermitActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.charge.ChargeResponse;
import com.melrato.app.bean.order.Order;
import com.melrato.app.util.SpannedHelper;
import com.melrato.app.widget.PaymentMethodView;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.net.error.RxSchedulers;
import payment.result.PaymentErrorHandler;
import app.util.DebouncedClickListener;
import app.util.PriceFormatter;

import java.util.List;

@Deprecated
public class OrderDetailPanel implements View.OnClickListener {

    /**
     * 操作区
     */
    public class ActionButtons {
        public View layout;
        public TextView seeLiveButton;
        public TextView classCardButton;
        public TextView refundButton;
        public TextView cancelButton;

        /**
         * Instantiates a new Action panel.
         *
         * @param parent the parent
         */
        public ActionButtons(View parent) {
            layout = parent.findViewById(R.id.layout_2);
            seeLiveButton = parent.findViewById(R.id.btn_see_live);
            classCardButton = parent.findViewById(R.id.btn_ClassCard);
            refundButton = parent.findViewById(R.id.btn_refund);
            cancelButton = parent.findViewById(R.id.btn_cancel);
        }

        /**
         * Bind listener.
         *
         * @param listener the listener
         */
        public void bindListener(View.OnClickListener listener) {
            // The refund button is left out here; the outer constructor gives it only the
            // analytics listener, so a refund tap is tracked but never reaches onClick.
            seeLiveButton.setOnClickListener(listener);
            classCardButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
        }

    }

    /**
     * 支付区
     */
    public class PaymentPanel {
        public View layout;
        public PaymentMethodView paymentMethodView;
        public TextView infoText;
        public TextView payButton;
        public TextView cancelText;

        /**
         * Holds the channel string sent with the charge request; it stays null until the user
         * checks a payment method.
         */
        public String payChannel;
        public View progressContainer;

        /**
         * Instantiates a new Payment panel.
         *
         * @param parent the parent
         */
        public PaymentPanel(View parent) {
            layout = parent.findViewById(R.id.layout_1);
            paymentMethodView = parent.findViewById(R.id.paymentMethodView);
            infoText = parent.findViewById(R.id.tv_info);
            payButton = parent.findViewById(R.id.tv_to_pay);
            progressContainer = parent.findViewById(R.id.progress_container);
            cancelText = parent.findViewById(R.id.tv_cancel);

            //默认支付按钮不可用
            payButton.setEnabled(false);
            // Picking any method enables the pay button. Ids 1 to 4 map to wx, alipay, alipay_qr
            // and wx_pub_qr, and any other id leaves payChannel as it was.
            paymentMethodView.setCheckCallBack((paymentId) -> {
                payButton.setEnabled(true);
                switch (paymentId) {
                    case 1:
                        payChannel = "wx";
                        break;
                    case 2:
                        payChannel = "alipay";
                        break;
                    case 3:
                        payChannel = "alipay_qr";
                        break;
                    case 4:
                        payChannel = "wx_pub_qr";
                        break;
                }
            });
        }

        /**
         * Sets cancel listener.
         *
         * @param listener the listener
         */
        public void setCancelListener(View.OnClickListener listener) {
            cancelText.setOnClickListener(listener);
        }
    }

    public Context context;
    public OrderDetailAty activity;

    public PaymentPanel paymentPanel;
    public ActionButtons actionButtons;

    public Order order;
    /**
     * Whole-number deduction taken from the order while it is in the Ordered state; it is
     * subtracted from the displayed price and also sent as a string with the charge request.
     */
    public int decQuark;
    /**
     * Guards the pay button against repeated taps. The no-argument onClickAction shows the spinner
     * and blanks the label, the View overload starts the charge, and resetClickable undoes the
     * visual change once the request finishes.
     */
    public DebouncedClickListener paymentListener = new DebouncedClickListener() {
        @Override
        public void onClickAction() {
            paymentPanel.progressContainer.setVisibility(View.VISIBLE);
            paymentPanel.payButton.setText("");
        }

        @Override
        public void resetClickable() {
            super.resetClickable();
            // Called two seconds after a charge response or straight after an error, so the
            // spinner and label change back together with the button becoming clickable again.
            paymentPanel.progressContainer.setVisibility(View.GONE);
            paymentPanel.payButton.setText("支付");
        }

        @Override
        public void onClickAction(View v) {
            triggerCharge();
        }
    };

    public View.OnClickListener trackingClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public OrderDetailPanel(OrderDetailAty activity) {
        this.activity = activity;
        this.context = activity;

        View root = activity.findViewById(R.id.detail_bottom);
        paymentPanel = new PaymentPanel(root);
        actionButtons = new ActionButtons(root);

        paymentPanel.setCancelListener(this);
        actionButtons.bindListener(this);
        actionButtons.refundButton.setOnClickListener(trackingClickListener);
        paymentPanel.payButton.setOnClickListener(paymentListener);

    }

    /**
     * 点击事件（取消订单、查看直播、课程卡）
     *
     * @param v the v
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatches on the view id; order must already be set through setOrder, because each
        // branch reads it.
        switch (v.getId()) {
            case R.id.tv_cancel:
                activity.showCancelDialog(order.order_no);
                break;
            case R.id.btn_see_live:
                if (!TextUtils.isEmpty(order.getClassId())) {
                    LiveClassDetailAty.openLiveCourseDetail(context, order.getClassId(), "0");
                }
                break;
            case R.id.btn_ClassCard:
                ClassPermitActivity.start(context, order);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 触发支付行为 - 生成 charge
     */
    private void triggerCharge() {
        // The deduction is sent as decQuark + "", so a value of 20 becomes the string "20". The
        // observable is bound to the activity lifecycle and given the shared scheduler setup.
        activity.orderApi.charge(paymentPanel.payChannel, order.order_no, decQuark + "")
                .compose(activity.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>(context) {
                    @Override
                    public void onNext(ChargeResponse chargeResponse) {
                        super.onNext(chargeResponse);
                        // Only a result of 1 starts a payment; any other result still schedules
                        // the button reset below.
                        if (chargeResponse.getResult() == 1) {
                            // The two QR channels open OtherPayActivity with the QR credential,
                            // the order number, and the charge's creation time and amount; the
                            // boolean is true for alipay_qr and false for wx_pub_qr.
                            if ("alipay_qr".equals(paymentPanel.payChannel)) {
                                String alipay_qr = chargeResponse.getCharge().getCredential().alipay_qr;
                                OtherPayActivity.PayInfo payInfo = OtherPayActivity.PayInfo.create(order.order_no, alipay_qr, true,
                                    chargeResponse.getCharge().getCreated(), chargeResponse.getCharge().getAmount());
                                OtherPayActivity.start(activity, payInfo, 101);
                            } else if ("wx_pub_qr".equals(paymentPanel.payChannel)) {
                                String wxpub_qr = chargeResponse.getCharge().getCredential().wx_pub_qr;
                                OtherPayActivity.PayInfo payInfo = OtherPayActivity.PayInfo.create(order.order_no, wxpub_qr, false,
                                    chargeResponse.getCharge().getCreated(), chargeResponse.getCharge().getAmount());
                                OtherPayActivity.start(activity, payInfo, 101);
                            } else {
                                // Every other channel, including wx and alipay, reaches this
                                // branch, and the raw charge JSON goes to Pingpp.createPayment.
                                Pingpp.createPayment(activity, chargeResponse.getChargeJson());
                            }
                        }
                        // 两秒后恢复按钮可触摸状态，防止重复点击
                        paymentPanel.payButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (paymentListener != null) paymentListener.resetClickable();
                            }
                        }, 2000);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // handleWeChatError gets the first chance to deal with the error for this
                        // channel; the base subscriber's error handling runs only when it returns
                        // false.
                        if (!PaymentErrorHandler.handleWeChatError(e, paymentPanel.payChannel)) {
                            super.onError(e);
                        }
                        // Unlike the success path, the button is restored at once, so the user can
                        // retry without waiting.
                        paymentListener.resetClickable();
                    }
                });
    }

    /**
     * 设置订单
     *
     * @param order
     */
    public void setOrder(Order order) {
        // Replaces the order and at once recomputes which bottom regions and buttons are visible;
        // a null order leaves the current layout untouched.
        this.order = order;
        onClickAction();
    }

    /**
     * 根据订单状态刷新底部按钮布局
     *
     */
    private void onClickAction() {
        if (this.order == null) return;

        // An order with activity_type 1 and non-null activity_info hides both regions whatever its
        // state.
        if(order.activity_type == 1 && order.activity_info != null) {
            setVisible(paymentPanel.layout, View.GONE);
            setVisible(actionButtons.layout, View.GONE);
        }
        else
            switch (order.getOrderState()) {
                case Init:
                case TimeOut:
                case Refunded:
                case Canceled:
                    setVisible(paymentPanel.layout, View.GONE);
                    setVisible(actionButtons.layout, View.GONE);
                    break;
                case Ordered:
                    setVisible(paymentPanel.layout, View.VISIBLE);
                    setVisible(actionButtons.layout, View.GONE);
                    // The deduction is truncated to int and the remainder floored at zero. For
                    // example, price 99.5 with dec_quark 20.7 gives decQuark 20 and shows 79.5,
                    // while a deduction of 120 shows 0.
                    float price = order.getPrice();
                    decQuark = (int) order.getDec_quark();
                    price = price - decQuark > 0 ? price - decQuark : 0;
                    SpannedHelper helper = SpannedHelper.obtain();
                    // The label is the prefix 还需支付, then ￥, then PriceFormatter's rendering of the
                    // amount.
                    helper.append("还需支付" + "￥" + PriceFormatter.format(price));
                    paymentPanel.infoText.setText(helper.getText());
                    break;
                case ByRedeemCode:
                case Payed:
                    // Current time in whole seconds, the unit used below when comparing against
                    // begin_at and deadline_at.
                    long timeBasement = System.currentTimeMillis() / 1000;
                    setVisible(paymentPanel.layout, View.GONE);
                    setVisible(actionButtons.layout, View.VISIBLE);
                    // Product types other than the live and online ones leave each button with
                    // whatever visibility it had before.
                    switch (order.getProductType()) {
                        case LiveClass:
                        case SubLiveClass:
                        case MixLive:
                            // Live products allow refund only when two conditions hold. The first
                            // entry in various must have can_refund 1, and at least one entry must
                            // begin more than 1800 seconds after now; with now at 1000, begin_at
                            // 2801 qualifies and 2800 does not. An order with no various entries
                            // is judged only by its own begin_at being later than now.
                            boolean cardValid = false, phone_valid = false;
                            List<Order.Variou> vs = order.various;
                            if (vs != null && vs.size() > 0) {
                                cardValid = vs.get(0).can_refund == 1;
                                for (Order.Variou v : vs) {
                                    if (v.begin_at <= timeBasement + 1800) continue;
                                    phone_valid = true;
                                    break;
                                }
                            } else {
                                phone_valid = order.begin_at > timeBasement;
                                cardValid = true;
                            }

                            boolean canRefund = cardValid && phone_valid;
                            setVisible(actionButtons.refundButton, canRefund ? View.VISIBLE : View.GONE);
                            setVisible(actionButtons.seeLiveButton, View.VISIBLE);
                            setVisible(actionButtons.classCardButton, View.GONE);
                            setVisible(actionButtons.cancelButton, View.GONE);
                            break;
                        case OnlineClass:
                            // Online classes show the class card and offer refund only while
                            // deadline_at is later than the current second.
                            setVisible(actionButtons.classCardButton, View.VISIBLE);
                            // 如果我那个订单已经过期了，是不能退款的
                            if (order.getDeadline_at() <= timeBasement) {
                                setVisible(actionButtons.refundButton, View.GONE);
                            } else {
                                setVisible(actionButtons.refundButton, View.VISIBLE);
                            }
                            setVisible(actionButtons.cancelButton, View.GONE);
                            setVisible(actionButtons.seeLiveButton, View.GONE);
                            break;
                    }
                    break;
                // A changed-class order shows only the class-card button inside the action region.
                case ChangedClass:
                    setVisible(paymentPanel.layout, View.GONE);
                    setVisible(actionButtons.layout, View.VISIBLE);
                    setVisible(actionButtons.classCardButton, View.VISIBLE);
                    setVisible(actionButtons.refundButton, View.GONE);
                    setVisible(actionButtons.cancelButton, View.GONE);
                    setVisible(actionButtons.seeLiveButton, View.GONE);
                    break;
            }
    }

    /**
     * Sets visible.
     *
     * @param view the view
     * @param vis  the vis
     */
    private void setVisible(View view, int vis) {
        view.setVisibility(vis);
    }
}
