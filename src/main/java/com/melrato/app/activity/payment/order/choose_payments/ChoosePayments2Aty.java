/*
 * Lets the user pay an order through one of four channels, showing the price and a 30-minute
 * countdown from the order's creation time. pay() maps the selected payType to a channel, requests
 * a charge, then launches Pingpp or OtherPayActivity. Their results come back through
 * onActivityResult, which polls the order with loadOrder. OrderListener receives the poll outcome,
 * and on success showOrderResult closes this screen and opens the group-share or success page. The
 * static payWithDialog runs the same charge flow without this activity, through ChargeCallback.
 */
package com.melrato.app.activity.payment.order.choose_payments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.live.signup.ClassGroupShareAty;
import com.melrato.app.activity.payment.order.OrderSuccessAty2;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.charge.ChargeResponse;
import com.melrato.app.bean.order.Order2;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;
import com.pingplusplus.android.Pingpp;

import app.api.OrderApi;
import app.net.error.RxSchedulers;
import payment.result.PayResultHandler;
import payment.result.PaymentErrorHandler;
import app.order.poll.OrderPoller;
import app.network.ApiClient;
import app.util.AnalyticsTracker;
import app.util.PriceFormatter;
import app.util.SpanBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ChoosePayments2Aty extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the amount from the "price" extra; a value of zero makes updatePriceText poll the
     * order straight away instead of waiting for a payment.
     */
    private long price;

    //订单号
    private String orderNo;
    //订单创建时间（秒）
    private long orderAt;

    /**
     * Apart from its initial 0, only onClick sets it, and always to a value from 0 to 3. This
     * keeps the payTypeNames lookup in pay() in range, and both pay() and its onNext branch on it.
     */
    private int payType = 0; //0代表支付宝 1代表微信支付,2代表家长-支付宝二维码支付,3代表家长-微信扫码支付


    /**
     * Indexed by payType and used only as the payment-method value of the analytics event.
     */
    private String[] payTypeNames = {"支付宝", "微信支付", "家长-支付宝", "家长-微信支付"};


    private ImageView backIcon;
    private TextView titleView;
    private TextView priceView;
    //剩余支付时间
    private TextView leftTimesView;
    private LinearLayout centerContainer;

    private LinearLayout alipayLayout;
    private ImageView alipayCheck;

    private LinearLayout wechatLayout;
    private ImageView wechatCheck;

    private LinearLayout alipayAgentLayout;
    private ImageView alipayAgentCheck;

    private LinearLayout wechatAgentLayout;
    private ImageView wechatAgentCheck;

    /**
     * Holds the four check images from initViews; refreshPayTypeChecks matches them by view id,
     * not by position.
     */
    private List<ImageView> checkBoxes = new ArrayList<>();


    /**
     * Kept so that startCountdown can tell whether a running timer already exists before starting
     * another.
     */
    private Subscription timerSubscription;

    private StateButton payButton;

    //支付来源页面
    private int sourceType;

    /**
     * Created lazily by showLoading and reused for every later show and dismiss.
     */
    private ZXProgressFragDialog progressDialog;

    //创建
    public static void start(Context context, long price, String orderNo, long orderAt, int from) {
        // onCreate finishes at once unless both "price" and "order_no" are present; "order_at" and
        // "from" are optional.
        Intent intent = new Intent(context, ChoosePayments2Aty.class);
        intent.putExtra("price", price);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("order_at", orderAt);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * @param payChannel  支付渠道。如支付宝、微信支付等
     * @param orderNo     订单号
     * @param amount      支付订单金额
     * @param sourceType  支付来源页面
     */
    public static void payWithDialog(final String payChannel, String orderNo, final Context context, int amount, int sourceType) {
        // The dialog is built before validation but shown only once both checks pass;
        // ChargeCallback dismisses it when the reply arrives.
        Dialog dialog = new Dialog(context, R.style.ZXProgressDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_zx_progress_dialog);

        //支付方式
        if (payChannel == null) {
            App.getInstance().showToastIcon("未知的支付方式", Toast.LENGTH_SHORT);
            return;
        }
        //订单号
        if (orderNo == null) {
            App.getInstance().showToastIcon("订单号为空", Toast.LENGTH_SHORT);
            return;
        }

        dialog.show();

        // enqueue returns at once, and the outcome reaches ChargeCallback, which owns the dialog
        // from here on.
        ApiClient.getRetrofit().create(OrderApi.class)
                .chargeWithResult(payChannel, orderNo, null)
            .enqueue(new ChargeCallback(dialog, payChannel, context, orderNo, sourceType));


        // The event is recorded as soon as the request is queued, whatever its outcome; amount is
        // used only here.
        HashMap<String, String> status = new HashMap<>();
        status.put("订单金额", PriceFormatter.symbol + PriceFormatter.format(amount));
        status.put("支付方式", payChannel);
        AnalyticsTracker.instance.trackEvent(context, "订单_去支付_点击", status);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_alipay:
                payType = 0;
                refreshPayTypeChecks();
                break;
            case R.id.ll_wechat:
                payType = 1;
                refreshPayTypeChecks();
                break;
            case R.id.ll_alipay_agent:
                payType = 2;
                refreshPayTypeChecks();
                break;
            case R.id.ll_wechat_agent:
                payType = 3;
                refreshPayTypeChecks();
                break;
            case R.id.btn_pay:
                pay();
                break;
        }
    }

    /**
     * 立即支付
     */
    private void pay() {
        // payType values 0 to 3 map to "alipay", "wx", "alipay_qr" and "wx_pub_qr"; the null
        // branch covers any other value.
        final String payChannel;
        if (payType == 0) {
            payChannel = "alipay";
        } else if (payType == 1) {
            payChannel = "wx";
        } else if (payType == 2) {
            payChannel = "alipay_qr";
        } else if (payType == 3) {
            payChannel = "wx_pub_qr";
        } else {
            payChannel = null;
        }

        //支付方式
        if (payChannel == null) {
            App.getInstance().showToastIcon("未知的支付方式", Toast.LENGTH_SHORT);
            return;
        }
        //订单号
        if (orderNo == null) {
            App.getInstance().showToastIcon("订单号为空", Toast.LENGTH_SHORT);
            return;
        }


        // The loading dialog is hidden again in both onError and onNext.
        showLoading(true);
        ApiClient.getRetrofit().create(OrderApi.class)
                .charge(payChannel, orderNo, null)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        setLoadingState(ChoosePayments2Aty.this, false);
                        // When handleWeChatError returns true, the default subscriber error
                        // handling is skipped. The failure toast shows either way.
                        if (!PaymentErrorHandler.handleWeChatError(e, payChannel)){
                            super.onError(e);
                        }
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }

                    @Override
                    public void onNext(ChargeResponse response) {
                        super.onNext(response);
                        setLoadingState(ChoosePayments2Aty.this, false);
                        // A null response leaves the screen as it is once loading is hidden.
                        if (response == null) return;
                        if (response.getCode() == 1) {
                            String chargeString = response.getChargeJson();
                            // payType 0 and 1 go to Pingpp, whose result returns with
                            // Pingpp.REQUEST_CODE_PAYMENT. payType 2 and 3 open OtherPayActivity
                            // with the QR credential.
                            if (payType == 0 || payType == 1)
                                Pingpp.createPayment(ChoosePayments2Aty.this, chargeString);
                            else if (payType == 2 || payType == 3) {
                                OtherPayActivity.PayInfo payInfo = OtherPayActivity.PayInfo.create(getOrderNo(ChoosePayments2Aty.this),
                                        payType == 2 ? response.getCharge().getCredential().alipay_qr : response.getCharge().getCredential().wx_pub_qr,
                                        payType == 2,
                                        response.getCharge().getCreated(),
                                        response.getCharge().getAmount());
                                // Request code 101 is the one onActivityResult checks for a
                                // successful result from this page.
                                OtherPayActivity.start(ChoosePayments2Aty.this, payInfo, 101);
                            }
                        } else if (response.getCode() == 1000) {
                            // Code 1000 goes straight to polling the order, the same path taken
                            // after a completed payment.
                            reloadOrder(ChoosePayments2Aty.this);
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }
                });

        // Recorded as soon as the request is subscribed, before its outcome is known.
        HashMap<String, String> status = new HashMap<>();
        status.put("订单金额", PriceFormatter.symbol + PriceFormatter.format(price));
        status.put("支付方式", payTypeNames[payType]);

        AnalyticsTracker.instance.trackEvent(activity, "订单_去支付_点击", status);
    }

    private void loadOrder() {
        // An empty order number means there is nothing to poll, and in that case the loading
        // dialog is not shown.
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        showLoading(true);
        OrderPoller poller = new OrderPoller();
        // The listener holds this activity only weakly, so the poller does not keep a finished
        // screen alive.
        poller.poll(orderNo, new OrderListener(this));
    }

    /**
     * Each callback first checks the weak reference and does nothing if the activity is gone. All
     * three outcomes hide the loading dialog.
     */
    public static class OrderListener implements OrderPoller.Callback2 {

        private WeakReference<ChoosePayments2Aty> activityRef;

        public OrderListener(ChoosePayments2Aty activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Order2 order) {
            if (activityRef == null || activityRef.get() == null) return;
            setLoadingState(activityRef.get(), false);
            handleOrder(activityRef.get(), order);
        }

        @Override
        public void onPending(Order2 order) {
            if (activityRef == null || activityRef.get() == null) return;
            setLoadingState(activityRef.get(), false);
            // An order still pending after polling is reported as a payment failure.
            App.getInstance().showToast(activityRef.get().getString(R.string.payment_fail));
        }

        @Override
        public void error(Throwable e) {
            if (activityRef == null || activityRef.get() == null) return;
            setLoadingState(activityRef.get(), false);
            App.getInstance().showToast(e.getMessage());
        }
    }

    /**
     * These static helpers let OrderListener and the charge subscriber reach the activity's
     * private members through an explicit reference.
     */
    private static void handleOrder(ChoosePayments2Aty activity, Order2 order) {
        activity.showOrderResult(order);
    }

    private static void setLoadingState(ChoosePayments2Aty activity, boolean loading) {
        activity.showLoading(loading);
    }

    private static String getOrderNo(ChoosePayments2Aty activity) {
        return activity.orderNo;
    }

    private static void reloadOrder(ChoosePayments2Aty activity) {
        activity.loadOrder();
    }

    /**
     * Sets the selected image on the box whose id matches payType and the normal image on all
     * others, so only the matching box is marked.
     */
    private void refreshPayTypeChecks() {
        for (ImageView checkBox : checkBoxes) {
            if (payType == 0 && checkBox.getId() == R.id.checkBox_1) {
                checkBox.setImageResource(R.drawable.icon_pitch_on);
            } else if (payType == 1 && checkBox.getId() == R.id.checkBox_2) {
                checkBox.setImageResource(R.drawable.icon_pitch_on);
            } else if (payType == 2 && checkBox.getId() == R.id.checkBox_3) {
                checkBox.setImageResource(R.drawable.icon_pitch_on);
            } else if (payType == 3 && checkBox.getId() == R.id.checkBox_4) {
                checkBox.setImageResource(R.drawable.icon_pitch_on);
            } else {
                checkBox.setImageResource(R.drawable.icon_check_normal);
            }
        }
    }

    //开始计时
    private void startCountdown() {
        // Starts a timer only when none is running, so repeated onResume calls do not stack
        // intervals. Once the lifecycle binding has ended a timer, the next call starts a new one.
        if (timerSubscription == null || timerSubscription.isUnsubscribed()){
            // interval(0, 1, SECONDS) emits at once and then every second, so the text is filled
            // as soon as the screen resumes.
            timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (timerSubscription.isUnsubscribed()) {

                            }
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Without an "order_at" extra, orderAt is 0 and the countdown text is
                            // never set.
                            if (orderAt > 0) {
                                // Times are in seconds, matching orderAt. Once more than 1800
                                // seconds have passed, the pay button is disabled and the text
                                // keeps its last value; at exactly 1800 seconds it still shows
                                // 00分00秒.
                                long now = System.currentTimeMillis() / 1000;
                                //判断是否已经超过限期
                                if (now - orderAt > 30 * 60) {
                                    payButton.setEnabled(false);
                                    return;
                                }
                                // Example: orderAt 1000 and now 1700 give 700 seconds elapsed and
                                // left 1100, so minuts is 18 and second is 20, shown as 18分20秒.
                                long left = 30 * 60 - (now - orderAt);
                                int minuts = (int) (left / 60);
                                int second = (int) (left % 60);
                                SpannableStringBuilder builder = SpanBuilder.create("支付时间剩余：", App.getInstance().getApplicationContext())
                                        .append(String.format("%02d", minuts)).color(0xFF00C7BF)
                                        .append("分")
                                        .append(String.format("%02d", second)).color(0xFF00C7BF)
                                        .append("秒")
                                        .build();
                                leftTimesView.setText(builder);
                            }
                        }
                    });
        }
    }

    private void updatePriceText() {
        priceView.setText(PriceFormatter.symbol + PriceFormatter.format(price));
        // A zero price polls the order immediately, without any payment step.
        if (price == 0) {
            loadOrder();
        }
    }

    private void initViews() {

        backIcon = (ImageView) findViewById(R.id.iv_back);

        titleView = (TextView) findViewById(R.id.tv_title);
        priceView = (TextView) findViewById(R.id.tv_price);
        leftTimesView = (TextView) findViewById(R.id.tv_left_times);
        centerContainer = (LinearLayout) findViewById(R.id.center_container);

        alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay);
        alipayCheck = (ImageView) findViewById(R.id.checkBox_1);

        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        wechatCheck = (ImageView) findViewById(R.id.checkBox_2);

        alipayAgentLayout = (LinearLayout) findViewById(R.id.ll_alipay_agent);
        alipayAgentCheck = (ImageView) findViewById(R.id.checkBox_3);

        wechatAgentLayout = (LinearLayout) findViewById(R.id.ll_wechat_agent);
        wechatAgentCheck = (ImageView) findViewById(R.id.checkBox_4);

        payButton = (StateButton) findViewById(R.id.btn_pay);

        checkBoxes.add(alipayCheck);
        checkBoxes.add(wechatCheck);
        checkBoxes.add(alipayAgentCheck);
        checkBoxes.add(wechatAgentCheck);

        backIcon.setOnClickListener(this);
        payButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayAgentLayout.setOnClickListener(this);
        wechatAgentLayout.setOnClickListener(this);
        // Runs with the initial payType of 0, so the first box starts selected.
        refreshPayTypeChecks();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initViews();
        // Both extras are required, and without them the screen closes. sourceType defaults to 1
        // and orderAt to 0.
        if (getIntent().hasExtra("price") && getIntent().hasExtra("order_no")) {
            price = getIntent().getLongExtra("price", 0);
            orderNo = getIntent().getStringExtra("order_no");
            orderAt = getIntent().getLongExtra("order_at", 0);
            sourceType = getIntent().getIntExtra("from", 1);
            // Called only after the fields are set, because a zero price starts polling with
            // orderNo.
            updatePriceText();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here rather than in onCreate so that a timer whose subscription has ended can
        // start again when the screen returns.
        startCountdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        String result = PayResultHandler.parseResult(requestCode, resultCode, data);
        // An "invalid" result from parseResult ends handling without polling.
        if ("invalid".equals(result)) {
            return;
        }
        // A "success" result from OtherPayActivity (request 101) with RESULT_OK polls the order;
        // otherwise only a RESULT_OK return from Pingpp does. Every other combination leaves the
        // screen as it is.
        if (result.equals("success") && requestCode == 101 && resultCode == RESULT_OK) {
            loadOrder();
        } else {
            //处理返回值
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                if (resultCode == RESULT_OK) {
                    loadOrder();
                }
            }
        }
    }

    private void showLoading(boolean loading) {
        // Hiding before any dialog exists is a no-op, so no dialog is created just to dismiss it.
        if (!loading && progressDialog == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }
        if (loading) {
            progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        } else {
            // dismissAllowingStateLoss lets the dismiss run even after the activity has saved its
            // state, as can happen when a poll finishes while the screen is in the background.
            progressDialog.dismissAllowingStateLoss();
        }

    }

    /**
     * An activity_type of 1 leads to the group-share page, with the group id turned into a string;
     * any other value leads to the success page. Both paths pass sourceType and finish this screen
     * first, so pressing back does not return to payment.
     */
    private void showOrderResult(Order2 order) {
//        设置有团购
        if (order.activity_type == 1) {
            finish();
            ClassGroupShareAty.start(this, order.order_no, order.activity_info.group_id+ "", sourceType,order.product_type);
        } else {
            finish();
            OrderSuccessAty2.launch(this, order.order_no, sourceType);
        }
    }

}
