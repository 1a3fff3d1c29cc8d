/*
 * Manages the user's proton balance: it shows the current count, tabs for payment and recharge
 * records, and a recharge flow paid through Ping++. onCreate fetches user info, which sets the
 * count; when that request ends, the recharge dialog is built with it. The recharge button checks
 * server switches before showing the dialog wired to rechargeListener. onActivityResult confirms
 * the order, and a final success refreshes the tabs and the balance. Leaving passes the balance to
 * Flutter.
 */
package com.melrato.app.activity.user.proton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.live.live_play.RechargeProtonDialog;
import com.melrato.app.adapter.ViewPagerAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.api.rxjava.ZXSubscriberNew;
import com.melrato.app.bean.charge.ProtonChargeResponse;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.live.GiftOpenResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.GiftPayApi;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.live.ad.GiftFlags;
import payment.result.PayResultHandler;
import app.order.store.PaidOrderStore;
import app.module.stats.PageStats;
import app.navigator.TitleNavigatorAdapter;
import app.network.ApiClient;
import app.util.AppVersionUtil;
import app.util.Logger2;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class ProtonDetailActivity extends BaseActivity implements View.OnClickListener {

    public TextView protonButton, protonText;
    public StateButton rechargeButton;

    /**
     * Null until the first user-info request ends, then rebuilt on every reload with the latest
     * protonCount.
     */
    public RechargeProtonDialog rechargeDialog;
    public ZXProgressDialog progressDialog;

    public GiftPayApi api = ApiClient.getRetrofit().create(GiftPayApi.class);

    public ViewPager viewPager;
    public ViewPagerAdapter pagerAdapter;
    public MagicIndicator indicator;
    public PaymentFragment paymentFragment;
    public RecordsFragment recordsFragment;

    public UserApi userApi = ApiClient.getRetrofit().create(UserApi.class);

    /**
     * Latest balance from user info; it starts at 0 and is the count the recharge dialog is built
     * with.
     */
    public int protonCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proton_detail);

        // 获取用户信息以更新质子数
        loadUserInfo();
        initViews();

        // Shown while a Ping++ payment is being confirmed in onActivityResult.
        progressDialog = new ZXProgressDialog(activity);
    }

    /**
     *  获取用户信息以更新质子数
     */
    private void loadUserInfo() {
        // Runs from onCreate and again after a confirmed recharge, so the balance and the dialog
        // follow the server.
        userApi.getUserInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<UserInfo>() {
                    // In RxJava a stream ends with either onCompleted or onError, never both, so
                    // exactly one of the two builds the dialog.
                    @Override
                    public void onCompleted() {
                        // 初始化质子充值对话框，获取质子数
                        rechargeDialog = RechargeProtonDialog.newInstance(protonCount, "phone");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // 获取失败时仍用当前质子数初始化质子充值对话框
                        rechargeDialog = RechargeProtonDialog.newInstance(protonCount, "phone");
                    }

                    @Override
                    public void onNext(UserInfo initResponse) {
                        // Only code 1 changes anything; otherwise protonCount keeps its previous
                        // value and the dialog is still built with it.
                        if (initResponse.getCode() == 1) {
                            // 更新用户信息
                            EventBus.getDefault().post(new Event<>(10014, initResponse));
                            // 更新质子数，以初始化质子充值对话框
                            protonCount = initResponse.getProton();
                            Logger2.log("---->质子数：" + initResponse.getProton());
                            // 更新质子数
                            protonText.setText(initResponse.getProton() + "");
                        }
                    }
                });
    }


    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("质子管理");
        titleBar.setRightIcon(0);
        titleBar.hideDivider();

        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                sendResultAndFinish();
            }

            @Override
            public void onRightClick(View view) {
            }
        });

        protonButton = (TextView) findViewById(R.id.tv_get_proton);
        protonText = (TextView) findViewById(R.id.tv_proton);
        rechargeButton = (StateButton) findViewById(R.id.btn_recharge);
        initPager();
        rechargeButton.setOnClickListener(this);

        // Shows protonCount as it is at this point, which is 0 on a fresh open, until onNext
        // replaces the text. sendResultAndFinish later parses this text back to an int.
        protonText.setText(protonCount + "");
        protonButton.setOnClickListener(this);
    }

    /**
     * 初始化ViewPager
     */
    private void initPager() {
        paymentFragment = PaymentFragment.newInstance();
        recordsFragment = RecordsFragment.newInstance();
        viewPager = (ViewPager) findViewById(R.id.vp_proton);
        indicator = (MagicIndicator) findViewById(R.id.tab_proton);

        // Fragment order matches tabTitles: payment records first, recharge records second.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(paymentFragment);
        pagerAdapter.addFragment(recordsFragment);

        viewPager.setAdapter(pagerAdapter);

        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("收支明细");
        tabTitles.add("充值记录");

        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new TitleNavigatorAdapter(tabTitles, viewPager));

        indicator.setNavigator(commonNavigator);

        // Moves the tab indicator as the pager scrolls.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * 显示获取质子的方式
     */
    private void showGetProtonDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_get_proton_method, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(view, false)
                .show();

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The recharge button does not open the dialog directly; loadGiftSwitch first asks the
        // server whether recharge is switched on.
        switch (v.getId()) {
            case R.id.tv_get_proton:
                showGetProtonDialog();
                break;
            case R.id.btn_recharge:
                loadGiftSwitch();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Attached to the recharge dialog in loadGiftSwitch. onPayRequest starts a charge, and
     * onSuccess handles a payment the dialog reports as complete.
     */
    public RechargeProtonDialog.PaymentCallback rechargeListener = new RechargeProtonDialog.PaymentCallback() {
        @Override
        public void onPayRequest(int amount, String payType) {
            // 充值质子
            api.pay(amount, "v" + AppVersionUtil.getVersionName(activity), payType)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriberNew<ProtonChargeResponse>(activity) {
                        @Override
                        public boolean consumeError(Throwable e) {
                            rechargeDialog.closeDialog();
                            return false;
                        }

                        @Override
                        public void onSuccess(ProtonChargeResponse response) {
                            if (response.getCode() == 1) {
                                // A null data block or any exception inside Pingpp.createPayment
                                // falls into the catch, which closes the dialog and shows the
                                // payment-failed toast.
                                try {
                                    // The order number and expiry are stored on the dialog so
                                    // onActivityResult can wait on that order after Ping++
                                    // returns.
                                    rechargeDialog.pendingTag = response.getData().getOrder_no();
                                    rechargeDialog.pendingTimestamp = response.getData().getTime_expire();
                                    String chargeJson = response.getChargeJson();
                                    // Ping++ opens its payment screen and reports back through
                                    // onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                                    Pingpp.createPayment(ProtonDetailActivity.this, chargeJson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rechargeDialog.closeDialog();
                                    App.getInstance().showToast(getString(R.string.payment_fail));
                                }
                            } else {
                                rechargeDialog.closeDialog();
                                App.getInstance().showToast(getString(R.string.payment_fail));
                            }
                        }
                    });

        }

        @Override
        public void onSuccess() {
            // Both tabs reload page 1, and loadUserInfo fetches the new balance and rebuilds the
            // dialog with it.
            paymentFragment.refresh();
            recordsFragment.refresh();
            rechargeDialog.dismiss();
            loadUserInfo();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parsed result picks the branch. "invalid" stops here. "success" with request code
        // 101 and RESULT_OK goes straight to the success dialog. Any other OK result for the
        // Ping++ request code is checked with the server.
        String result = PayResultHandler.parseResult(requestCode, resultCode, data);
        if ("invalid".equals(result)) return; // 支付结果无效
        if (result.equals("success") && requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // 支付成功
            rechargeDialog.showPaySuccessDialog(activity);
        } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK) {
            progressDialog.show();
            // The order number saved in onPayRequest is what PaidOrderStore waits on. onPaid shows
            // the success dialog. onNotPaid and error both hide the progress, close the recharge
            // dialog and toast a failure.
            if (!TextUtils.isEmpty(rechargeDialog.pendingTag))
                PaidOrderStore.getInstance().waitForPayment(this, rechargeDialog.pendingTag, new PaidOrderStore.OrderCallback() {
                    @Override
                    public void onNotPaid(String orderNo) {
                        progressDialog.hide();
                        rechargeDialog.closeDialog();
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }

                    @Override
                    public void onPaid(String orderNo) {
                        progressDialog.hide();
                        rechargeDialog.showPaySuccessDialog(activity);
                    }

                    @Override
                    public void error(Throwable e) {
                        e.printStackTrace();
                        progressDialog.hide();
                        rechargeDialog.closeDialog();
                        App.getInstance().showToast(getString(R.string.payment_fail));
                    }
                });

        }
    }

    @Override
    public void onBackPressed() {
        // Back also reports the balance to Flutter before finishing.
        sendResultAndFinish();
    }

    public static void start(Context context, int protonCount) {
        Intent starter = new Intent(context, ProtonDetailActivity.class);
        starter.putExtra("proton", protonCount);
        context.startActivity(starter);
    }

    // 将当前质子数发送给 Flutter 页面后关闭
    private void sendResultAndFinish() {
        // The sink is used only when a channel is registered under this key. The JSON sent has one
        // field, so a balance text of "25" gives {"protonNum":25}.
        EventChannel channel = (EventChannel) PageStats.channels.get("com.protonToFlutter");

        if (channel != null) {
            HashMap<String, Object> params = new HashMap<>();
            // The displayed text, not protonCount, is sent. It is set only from protonCount in
            // initViews and from getProton in onNext.
            params.put("protonNum", Integer.parseInt(protonText.getText().toString()));

            EventChannel.EventSink sink = PageStats.eventSink;
            if (null != sink) {
                sink.success(new com.google.gson.Gson().toJson(params));
            }
        }
        finish();
    }

    // 检测是否开启质子功能
    private void loadGiftSwitch() {
        ApiClient.getRetrofit().create(GiftPayApi.class)
                .getGiftSwitch()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftOpenResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(GiftOpenResponse liveInitResponse) {
                        // All three server switches are stored in GiftFlags, but only the proton
                        // switch decides what happens here.
                        GiftFlags.enabled = liveInitResponse.getData().isGlobal_switch();
                        GiftFlags.muted = liveInitResponse.getData().isRoom_switch();
                        GiftFlags.running = liveInitResponse.getData().isProton_switch();
                        // When recharge is on, the dialog is shown only if loadUserInfo has
                        // already built it, so a tap before that request ends does nothing. When
                        // recharge is off, a disabled notice is shown.
                        if (GiftFlags.running) {
                            // 显示充值质子对话框
                            if (rechargeDialog != null) {
                                rechargeDialog.showDialog(getSupportFragmentManager());
                                // The callback is attached on each show because loadUserInfo may
                                // have replaced the dialog with a new instance since the last one.
                                rechargeDialog.setCallback(rechargeListener);
                            }

                        } else {
                            RechargeProtonDialog.showRechargeDisabledDialog(activity);
                        }
                    }
                });
    }
}
