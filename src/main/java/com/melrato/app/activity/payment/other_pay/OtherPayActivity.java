/*
 * Shows a QR code for paying an order with an Alipay or WeChat client and reports to the launching
 * activity whether payment went through. start packs a PayInfo into the intent under
 * "transferData", and onCreate reads it back, finishing at once if it is absent. onCreate then
 * builds the view, starts a one-second expiry check and begins polling the order. The poll
 * finishes with RESULT_OK once the first order in the response is paid, and back navigation sets
 * RESULT_CANCELED. When the expiry check fires, it stops the poll through the shared
 * pollSubscription field and switches the view to the timed-out panel.
 */
package com.melrato.app.activity.payment.other_pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.order.Order;
import com.melrato.app.bean.order.OrderListResponse;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.trello.rxlifecycle.android.ActivityEvent;
import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.util.QrCodeUtils;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

public class OtherPayActivity extends BaseActivity {
    public final static int REQUEST_CODE_PAY = 101;
    public PayInfo payInfo;
    public OrderApi orderService = ApiClient.getRetrofit().create(OrderApi.class);

    public ImageView backButton, qrCodeImage;
    public TextView priceText, tipText, timeTipText;
    public View qrContainer, doneContainer;
    public Subscription pollSubscription;

    public int alipayColor = Color.parseColor("#2a82d0");
    public int wechatColor = Color.parseColor("#00B630");

    /**
     * Serializable so it can travel as an intent extra. orderCreated is in epoch seconds, since
     * isExpired divides the current milliseconds by 1000 before comparing.
     */
    public static class PayInfo implements Serializable {
        public String orderNo;
        public String qrCodeUrl;
        public boolean isAlipay;
        public long orderCreated;
        public float price;

        // The QR code counts as expired 29 minutes after the order was created
        public boolean isExpired() {
            long timestamp = System.currentTimeMillis();
            timestamp /= 1000;
            // The comparison is strict: created at 1000 s, the code is still valid at 2740 s
            // (difference 1740) and expired at 2741 s. The on-screen deadline in refreshView uses
            // 30 minutes, so expiry shows one minute before the printed time.
            return (timestamp - orderCreated) > 29 * 60;
        }

        public static PayInfo create(String orderNo, String qrUrl, boolean isAli, long timestamp, float price) {
            PayInfo info = new PayInfo();
            info.orderNo = orderNo;
            info.qrCodeUrl = qrUrl;
            info.isAlipay = isAli;
            info.orderCreated = timestamp;
            info.price = price;
            return info;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity so the caller receives it. The
        // toolbar back button also routes here.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> onBackPressed());

        priceText = findViewById(R.id.tv_price);
        tipText = findViewById(R.id.tv_tip);
        qrCodeImage = findViewById(R.id.iv_qrcode);
        timeTipText = findViewById(R.id.tv_time_tip);

        qrContainer = findViewById(R.id.container1);
        doneContainer = findViewById(R.id.container2);
        // Both panels stay hidden until refreshView picks one.
        qrContainer.setVisibility(View.GONE);
        doneContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one used in start.
        payInfo = (PayInfo) getIntent().getSerializableExtra("transferData");
        if (payInfo == null) {
            App.getInstance().showTipToast("信息获取失败，请重新尝试");
            finish();
            return;
        }
        setContentView(R.layout.activity_other_pay);
        initViews();
        // An order that is already expired opens on the timed-out panel. Polling still starts
        // below, and the first expiry tick stops it.
        refreshView(payInfo.isAlipay, payInfo.isExpired());

        // Checks every second whether the QR code has expired; once it has, polling stops
        Observable.interval(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        // An error ends the expiry check; the poll keeps running.
                        this.unsubscribe();
                    }

                    @Override
                    public void onNext(Long seconds) {
                        if (payInfo.isExpired()) {
                            // The tick subscription is dropped first so the timeout path runs
                            // once. pollSubscription is nulled so onDestroy skips it.
                            this.unsubscribe();
                            if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
                                pollSubscription.unsubscribe();
                                pollSubscription = null;
                            }
                            refreshView(payInfo.isAlipay, true);
                        }
                    }
                });

        pollOrderStatus(payInfo.orderNo);
    }

    public static void start(Activity parent, PayInfo info, int requestCode) {
        Intent intent = new Intent(parent, OtherPayActivity.class);
        intent.putExtra("transferData", info);
        parent.startActivityForResult(intent, requestCode);
    }

    // Queries the order every 2 seconds until its first order is paid, then finishes with RESULT_OK
    private void pollOrderStatus(String orderNo) {
        // retryWhen turns every error into a 2-second delay and resubscribes, so query failures
        // keep retrying and are not delivered to onError. repeatWhen re-issues the query 2 seconds
        // after each completed response. takeUntil passes on the matching response and then
        // completes, which ends both loops.
        pollSubscription = orderService.queryOrderLegacy(orderNo, 0)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .retryWhen(t -> t.delay(2, TimeUnit.SECONDS))
                .repeatWhen(n -> n.delay(2, TimeUnit.SECONDS))
                .takeUntil(r -> (r.orders != null && !r.orders.isEmpty() && r.orders.get(0) != null && r.orders.get(0).getOrderState() == Order.State.Payed))
                .subscribe(new Subscriber<OrderListResponse>() {
                    @Override
                    public void onCompleted() {
                        // Reached once takeUntil sees a paid first order; the caller gets
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        OtherPayActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(OrderListResponse r) {}
                });
    }

    @Override
    public void onDestroy() {
        // pollSubscription may be null here if the expiry check already cleared it or if onCreate
        // returned before polling started.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void refreshView(boolean isAlipay, boolean isTimeout) {
        if (isTimeout) {
            // The timed-out state swaps the back arrow for a close icon and shows the done panel
            // instead of the QR code.
            backButton.setImageResource(R.drawable.icon_close_nav);
            qrContainer.setVisibility(View.GONE);
            doneContainer.setVisibility(View.VISIBLE);
        } else {
            backButton.setImageResource(R.drawable.icon_return_nav);
            qrContainer.setVisibility(View.VISIBLE);
            doneContainer.setVisibility(View.GONE);

            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Each call writes to the same file in the external cache, and an empty path
                    // is turned into an error whose message is toasted. Because the file name
                    // never changes, the Glide load below disables disk and memory caching so the
                    // freshly written image is read instead of an earlier one.
                    String path = QrCodeUtils.createQrCode(payInfo.qrCodeUrl, 250, 250, null, getExternalCacheDir() + "/pay_qrcode.jpg");
                    if (TextUtils.isEmpty(path)) {
                        subscriber.onError(new Exception("生成支付二维码失败！"));
                    } else {
                        subscriber.onNext(path);
                        subscriber.onCompleted();
                    }
                }
            })
            .compose(bindToLifecycle())
            .compose(RxSchedulers.applySchedulers())
            .subscribe(new Observer<String>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable throwable) {
                    if (throwable.getMessage() != null) App.getInstance().showToast(throwable.getMessage());
                }

                @Override
                public void onNext(String path) {
                    Glide.with(OtherPayActivity.this).load(new File(path))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(qrCodeImage);
                }
            });

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // For example, a price of 12.5 is shown as ¥12.50.
            priceText.setText("¥" + decimalFormat.format(payInfo.price));

            SimpleDateFormat expiredFormat = new SimpleDateFormat("HH:mm");
            // orderCreated is in seconds, so 1800 seconds are added and the sum is multiplied by
            // 1000 for Date. A value of 1,000,000 gives 1,001,800,000 ms, formatted as hours and
            // minutes in the device's default time zone.
            long expired = (payInfo.orderCreated + 30 * 60) * 1000;
            timeTipText.setText(String.format("请于%1$s前完成支付", expiredFormat.format(new Date(expired))));
        }

        // The header colour and instruction text follow the payment type in both the valid and
        // timed-out states.
        if (isAlipay) {
            findViewById(R.id.top_view).setBackgroundColor(alipayColor);
            tipText.setText("打开支付宝手机客户端扫下方二维码付款");
        } else {
            findViewById(R.id.top_view).setBackgroundColor(wechatColor);
            tipText.setText("打开微信手机客户端扫下方二维码付款");
        }
    }

    @Override
    public void applyDefaultStatusBar() {
        // The status bar uses the same colour as top_view for the chosen payment type.
        StatusBarUtil.setColor(this, payInfo.isAlipay ? alipayColor : wechatColor, 0);
    }
}
