/*
 * Lets the user top up quark balance. The starter passes the current amount, which is shown with
 * the user's mobile number. updateConfirmButton enables confirm only once the typed amount is
 * non-blank and a payment method is picked. A click creates a deposit order, then requests a
 * charge for that order on the chosen channel. QR channels open OtherPayActivity with request code
 * 101, and the other channels go through Pingpp. onActivityResult closes the screen based on the
 * parsed result. payChannel, orderNo and the two validity flags are shared between the UI
 * listeners and the network callbacks.
 */
package com.melrato.app.activity.payment.quark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.charge.ChargeResponse;
import com.melrato.app.bean.quark.DepositResponse;
import com.melrato.app.widget.PaymentMethodView;
import com.melrato.app.widget.TitleBar;
import com.pingplusplus.android.Pingpp;

import payment.result.PayResultHandler;
import payment.result.PaymentErrorHandler;
import app.api.CoinApi;
import app.api.OrderApi;
import app.network.ApiClient;
import app.net.error.RxSchedulers;
import app.util.DebouncedClickListener;

/**
 * 描述：夸克充值
 */
public class QuarkRechargeAty extends BaseActivity {

    //夸克API
    private CoinApi quarkApi = ApiClient.getRetrofit().create(CoinApi.class);
    private OrderApi chargeApi = ApiClient.getRetrofit().create(OrderApi.class);

    // UI references.
    private EditText amountEdit;
    private Button confirmButton;
    private PaymentMethodView paymentMethodView;
    private View progressContainer;

    private String amountText;
    private String mobileText;

    /**
     * These are set by the amount watcher and the method picker, and updateConfirmButton needs
     * both to be true. They start false, so the call at the end of initViews leaves the button
     * disabled.
     */
    private boolean amountValid;
    private boolean paymentSelected;
    /**
     * payChannel is read by requestCharge and its callbacks, so a method must be picked before a
     * click. orderNo is filled from the deposit response.
     */
    private String payChannel, orderNo;  //当前选择的支付渠道和订单号


    private void updateConfirmButton() {
        confirmButton.setEnabled(amountValid && paymentSelected);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setRightIcon(0);
        titleBar.setTitle("夸克充值");
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        // mobileText and amountText stay null when the starting Intent had no quarkAmount extra,
        // and both views then show no text.
        TextView tvMobile = findViewById(R.id.tv_mobile);
        TextView tvAmount = findViewById(R.id.tv_quark_amount);
        tvMobile.setText(mobileText);
        tvAmount.setText(amountText);

        progressContainer = findViewById(R.id.progress_container);
        confirmButton = findViewById(R.id.btn_confirm);

        amountEdit = (EditText) findViewById(R.id.et_edtitext);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This only checks for non-blank text. Whether it is a whole number is checked at
                // click time, so "12.5" enables the button but is then refused with a toast.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    amountValid = true;
                } else {
                    amountValid = false;
                }
                updateConfirmButton();
            }
        });

        paymentMethodView = findViewById(R.id.paymentMethodView);
        paymentMethodView.setCheckCallBack(new PaymentMethodView.PaymentMethodCheckListener() {
            @Override
            public void onMethodChecked(int position) {
                // Positions 1 to 4 map to wx, alipay, alipay_qr and wx_pub_qr. Any other position
                // leaves payChannel as it was but still sets paymentSelected.
                switch (position) {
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
                paymentSelected = true;
                updateConfirmButton();
            }
        });

        updateConfirmButton();
        confirmButton.setOnClickListener(payListener);
    }

    /**
     * With result 1, the two QR channels pass the channel credential, creation time and amount to
     * OtherPayActivity; the boolean is true for alipay_qr and false for wx_pub_qr. Every other
     * channel hands the raw charge JSON to Pingpp. The orderNo parameter shadows the field of the
     * same name.
     */
    private void requestCharge(String orderNo, String amount) {
        chargeApi.charge(payChannel, orderNo, amount)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChargeResponse>(activity) {
                    @Override
                    public void onNext(ChargeResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            if ("alipay_qr".equals(payChannel)) {
                                OtherPayActivity.start(QuarkRechargeAty.this,
                                        OtherPayActivity.PayInfo.create(orderNo, response.getCharge().getCredential().alipay_qr, true,
                                                response.getCharge().getCreated(),
                                                response.getCharge().getAmount()), 101);
                            } else if ("wx_pub_qr".equals(payChannel)) {
                                OtherPayActivity.start(QuarkRechargeAty.this,
                                        OtherPayActivity.PayInfo.create(orderNo, response.getCharge().getCredential().wx_pub_qr, false,
                                                response.getCharge().getCreated(),
                                                response.getCharge().getAmount()), 101);
                            } else {
                                String chargeStr = response.getChargeJson();
                                launchPingpp(chargeStr);
                            }
                        }

                        // The button is reset 2 s after any response, including results other than
                        // 1, whereas errors reset it at once.
                        confirmButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (payListener != null)
                                    payListener.resetClickable();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If PaymentErrorHandler reports the error as handled for this channel,
                        // the subscriber's default error handling is skipped.
                        boolean wasHandled = PaymentErrorHandler.handleWeChatError(e, payChannel);
                        if (!wasHandled) {
                            super.onError(e);
                        }
                        payListener.resetClickable();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result goes through PayResultHandler, whatever its request code. Only
        // the exact string "success" takes the delayed-close path.
        String result = PayResultHandler.parseResult(requestCode, resultCode, data);
        if (result != null && result.equals("success")) {
            confirmButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else {
            // A null or non-success result closes this screen and opens QuarkDetailAty.
            finish();
            QuarkDetailAty.start(activity);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quark_recharge);
        if (getIntent().hasExtra("quarkAmount")) {
            // getStringExtra can still return null when hasExtra is true, because the extra may
            // hold an explicit null. Hence the fallback to "".
            amountText = getIntent().getStringExtra("quarkAmount") == null ? "" : getIntent().getStringExtra("quarkAmount");
            mobileText = App.getInstance().getUserMobile();
        }
        initViews();
    }

    /**
     * onClickAction() shows the spinner and blanks the label, onClickAction(View) starts the
     * deposit, and resetClickable undoes the UI change after the base reset. Each network outcome
     * calls resetClickable so the button can be pressed again.
     */
    private DebouncedClickListener payListener = new DebouncedClickListener() {
        @Override
        public void onClickAction() {
            progressContainer.setVisibility(View.VISIBLE);
            confirmButton.setText("");
        }

        @Override
        public void onClickAction(View v) {
            try {
                // Integer.valueOf rejects empty, fractional or out-of-int-range text, and the
                // catch turns that into a toast.
                createDeposit(Integer.valueOf(amountEdit.getText().toString().trim()));
            } catch (Exception e) {
                e.printStackTrace();
                App.getInstance().showToast("您输入的充值金额无效");
            }

        }

        @Override
        public void resetClickable() {
            super.resetClickable();
            progressContainer.setVisibility(View.GONE);
            confirmButton.setText("支付");
        }
    };

    private void createDeposit(int quarkAmount) {
        quarkApi.deposit(quarkAmount)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<DepositResponse>(activity) {
                    @Override
                    public void onNext(DepositResponse depositResponse) {
                        super.onNext(depositResponse);
                        // Result 1 chains straight into requestCharge with the new order number.
                        // Any other result only re-enables the button.
                        if (depositResponse.getResult() == 1) {
                            orderNo = depositResponse.user_quark.getOrder_no();
                            requestCharge(orderNo, "0");
                        } else {
                            payListener.resetClickable();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        payListener.resetClickable();
                    }
                });
    }

    private void launchPingpp(String chargeStr) {
        Pingpp.createPayment(QuarkRechargeAty.this, chargeStr);
    }

    /**
     * Callers pass the balance text, which is shown unchanged in tv_quark_amount.
     */
    public static void start(Context context, String quarkAmount) {
        Intent starter = new Intent(context, QuarkRechargeAty.class);
        starter.putExtra("quarkAmount", quarkAmount);
        context.startActivity(starter);
    }
}
