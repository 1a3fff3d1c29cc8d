/*
 * Lets the user withdraw quark balance to an Alipay account. The starter passes the current
 * balance, which is shown with the user's mobile number. One watcher on the name, account and
 * amount fields stores their trimmed values and enables confirm once all three are non-blank. A
 * click runs submitWithdraw, which checks the amount against the balance before sending the
 * withdraw request. Every exit from it re-enables the button through payListener.resetClickable.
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
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.quark.WithdrawResponse;
import com.melrato.app.widget.TitleBar;

import app.api.CoinApi;
import app.network.ApiClient;
import app.net.error.RxSchedulers;
import app.util.DebouncedClickListener;

/**
 * 描述：夸克提现
 */
public class QuarkWithdrawAty extends BaseActivity {

    private CoinApi quarkApi = ApiClient.getRetrofit().create(CoinApi.class);

    private String amountText;
    /**
     * inputWatcher refreshes these on every edit, and submitWithdraw reads them rather than the
     * EditTexts.
     */
    private String name, account, withdrawAmount;  //姓名 , 支付宝账号 ， 提现金额
    private String mobileText;

    private EditText accountEdit, nameEdit, amountEdit;
    private Button confirmButton;
    private View progressContainer;


    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setRightIcon(0);
        titleBar.setTitle("夸克提现");
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        TextView tvMobile = findViewById(R.id.tv_mobile);
        TextView tvAmount = findViewById(R.id.tv_quark_amount);
        tvMobile.setText(mobileText);
        tvAmount.setText(amountText);

        confirmButton = findViewById(R.id.btn_confirm);
        // The button is disabled up front because the watcher only runs after an edit.
        confirmButton.setEnabled(false);
        nameEdit = findViewById(R.id.et_name);
        accountEdit = findViewById(R.id.et_alipay_account);
        amountEdit = findViewById(R.id.et_number);
        progressContainer = findViewById(R.id.progress_container);

        nameEdit.addTextChangedListener(inputWatcher);
        accountEdit.addTextChangedListener(inputWatcher);
        amountEdit.addTextChangedListener(inputWatcher);

        confirmButton.setOnClickListener(payListener);

    }


    /**
     * onClickAction() shows the spinner and clears the label, and onClickAction(View) submits.
     * resetClickable hides the spinner and restores the 确认提现 label after the base reset.
     */
    private DebouncedClickListener payListener = new DebouncedClickListener() {
        @Override
        public void onClickAction() {
            progressContainer.setVisibility(View.VISIBLE);
            confirmButton.setText("");
        }

        @Override
        public void onClickAction(View v) {
            submitWithdraw();
        }

        @Override
        public void resetClickable() {
            super.resetClickable();
            progressContainer.setVisibility(View.GONE);
            confirmButton.setText("确认提现");
        }

    };

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The same watcher instance is attached to all three fields, so it re-reads each one
            // instead of using the edited Editable.
            name = nameEdit.getText().toString().trim();
            account = accountEdit.getText().toString().trim();
            withdrawAmount = amountEdit.getText().toString().trim();

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(withdrawAmount))
                confirmButton.setEnabled(true);
            else
                confirmButton.setEnabled(false);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quark_withdraw);

        if (getIntent().hasExtra("quarkAmount")) {
            // Without the extra, amountText stays null. Integer.parseInt(null) then throws
            // NumberFormatException, so every submit shows the invalid-amount toast.
            amountText = getIntent().getStringExtra("quarkAmount") == null ? "" : getIntent().getStringExtra("quarkAmount");
            mobileText = App.getInstance().getUserMobile();

        }
        initViews();

    }

    /**
     * amountText is the balance passed to start. Both it and withdrawAmount must parse as int, or
     * the request is refused with a toast. Example: a request of "80" on a balance of
     * "50" is refused, as is any request on a balance of "0"; a request of "50" on "50" passes.
     */
    private void submitWithdraw() {
        int balance, requested;
        try {
            balance = Integer.parseInt(amountText);
            requested = Integer.parseInt(withdrawAmount);
        } catch (NumberFormatException e) {
            App.getInstance().showToast("请输入正确的提现金额");
            payListener.resetClickable();
            return;
        }
        // With a balance of 0, even a request of "0" is refused here.
        if (balance < requested || balance == 0) {
            App.getInstance().showToast("夸克余额不足");
            payListener.resetClickable();
            return;
        }
        // The first argument selects the alipay channel. account and name come from the watched
        // fields, and withdrawAmount is sent as the trimmed text, not the parsed int.
        quarkApi.withdraw("alipay", withdrawAmount, account, name, "", "", "")
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<WithdrawResponse>(activity) {
                    @Override
                    public void onNext(WithdrawResponse withdrawResponse) {
                        super.onNext(withdrawResponse);
                        // Result 1 finishes the screen after the toast. Any other result keeps the
                        // form filled so the user can retry.
                        if (withdrawResponse.getResult() == 1) {
                            App.getInstance().showToast("已提交审核");
                            finish();
                        } else {
                            App.getInstance().showToast("提现失败");
                        }
                        payListener.resetClickable();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        payListener.resetClickable();
                    }
                });

    }


    /**
     * quarkAmount is the balance text that submitWithdraw parses and compares the request against.
     */
    public static void start(Context context, String quarkAmount) {
        Intent starter = new Intent(context, QuarkWithdrawAty.class);
        starter.putExtra("quarkAmount", quarkAmount);
        context.startActivity(starter);
    }
}
