/*
 * Bottom sheet that collects a mobile number and an SMS verification code and hands both to an
 * OnConfirmListener. Callers configure it with setActivity, setDialogData and setConfirmListener
 * before its view is built, because initViews reads the title, mobileEditable and presetMobile
 * only at creation time. Tapping send checks the number with SmsPresenter and passes it on to
 * BindAccountAty.startBind, and the presenter then drives the send button through the AccountView
 * callbacks. Confirm checks both fields, puts the button into its loading state and calls the
 * listener.
 */
package com.melrato.app.widget.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.user.setting.BindAccountAty;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.ZXBottomFullDialog;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import app.account.contract.AccountContract;
import app.login2.SmsPresenter;

import rx.Observable;

@SuppressLint("ValidFragment")
public class CommonIdentifyDialog extends ZXBottomFullDialog implements View.OnClickListener, AccountContract.AccountView {

    /**
     * View references are filled by initViews and stay null until createContentView runs, which is
     * why setConfirmLoading checks confirmBtn first.
     */
    public TitleBar titleBar;
    public EditText mobileEt;
    public ImageView clearMobileIv;
    public Button sendIdentifyBtn;
    public EditText identifyEt;
    public ImageView clearIdentifyIv;
    public Button confirmBtn;
    public View progressContainer;

    /**
     * Host activity. provideFragmentManager, bindLifecycle, bindUntilEvent and the send action all
     * dereference it, so setActivity must be called before the dialog is used.
     */
    public BaseActivity activity;
    public SmsPresenter presenter;

    public String title;
    public String source;
    public String extra;
    public boolean mobileEditable = true; // 手机号是否可输入
    public String presetMobile; // 预设手机号

    public OnConfirmListener confirmListener;
    public boolean counting; // 是否正在倒计时

    public static CommonIdentifyDialog newInstance() {
        return new CommonIdentifyDialog();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_send_identify: {
                String mobile = mobileEt.getText().toString().trim();
                // The send flow continues only when the presenter accepts the trimmed number.
                // source and extra are forwarded unchanged from setDialogData.
                if(presenter.isValidMobile(mobile)) {
                    BindAccountAty.startBind(presenter, activity, mobile, source, extra);
                }
                break;
            }
            case R.id.btn_confirm: {
                String mobile = mobileEt.getText().toString().trim();
                // Mobile is checked before the code, so only one toast appears, for the first
                // empty field. For example, with both fields empty only the mobile prompt is
                // shown.
                if (TextUtils.isEmpty(mobile)) {
                    App.getInstance().showToastResIcon(R.string.login_mobile, 0);
                    return;
                }
                String identify = identifyEt.getText().toString().trim();
                if (TextUtils.isEmpty(identify)) {
                    App.getInstance().showToastResIcon(R.string.login_identify_hint, 0);
                    return;
                }
                // Without a listener the tap does nothing and loading is never switched on, so the
                // button cannot get stuck on the spinner.
                if (confirmListener != null) {
                    setConfirmLoading(true);
                    confirmListener.onConfirm(mobile, identify);
                }
                break;
            }
            case R.id.iv_clear_mobile: {
                mobileEt.setText("");
                break;
            }
            case R.id.iv_clear_identify: {
                identifyEt.setText("");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter reports back to this dialog through showCountdown, setSendEnabled and
        // showError.
        presenter = new SmsPresenter(this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_common_identify, container, false);
        // setupView runs during creation, so a later setDialogData call does not change this view.
        setupView(view);
        return view;
    }

    public void setupView(View view) {
        initViews(view);
        // This runs after initViews has blanked the title, so it is the call that leaves the
        // configured title showing.
        titleBar.setTitle(title);
    }

    private void initViews(View view) {
        titleBar = view.findViewById(R.id.titleBar);
        mobileEt = view.findViewById(R.id.et_mobile);
        clearMobileIv = view.findViewById(R.id.iv_clear_mobile);
        sendIdentifyBtn = view.findViewById(R.id.btn_send_identify);
        identifyEt = view.findViewById(R.id.et_identify);
        clearIdentifyIv = view.findViewById(R.id.iv_clear_identify);
        confirmBtn = view.findViewById(R.id.btn_confirm);
        progressContainer = view.findViewById(R.id.progress_container);

        titleBar.setTitle("");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                dismiss();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        sendIdentifyBtn.setOnClickListener(this);
        clearMobileIv.setOnClickListener(this);
        clearIdentifyIv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // 初始化手机号文本框
        if (mobileEditable) {
            // The clear icon follows the field: hidden when the text is empty, visible otherwise,
            // and updated after every edit.
            mobileEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        clearMobileIv.setVisibility(View.GONE);
                    } else {
                        clearMobileIv.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Preset mode takes the number from setDialogData and disables the field. Neither the
            // watcher nor the clear icon is set up.
            mobileEt.setText(presetMobile);
            mobileEt.setEnabled(false);
            clearMobileIv.setVisibility(View.GONE);
        }
        // 初始化验证码文本框
        identifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearIdentifyIv.setVisibility(View.GONE);
                } else {
                    clearIdentifyIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty mobile switches the dialog to preset mode. An empty or null mobile leaves
     * mobileEditable as it was, so a later call does not undo an earlier preset. extra may be
     * null.
     */
    public void setDialogData(String title, String source, @Nullable String mobile, @Nullable String extra) {
        this.title = title;
        this.source = source;
        if (!TextUtils.isEmpty(mobile)) {
            presetMobile = mobile;
            mobileEditable = false;
        }
        this.extra = extra;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Swaps the confirm label for the progress container and back again. The restored label is the
     * fixed text 确定, not a string resource. setConfirmLoading(false) is what ends the loading
     * state that onClick starts.
     */
    public void setConfirmLoading(boolean isLoading) {
        // 视图未创建时不设置
        if (confirmBtn == null) {
            return;
        }
        if (isLoading) {
            confirmBtn.setText("");
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            confirmBtn.setText("确定");
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The AccountContract presenter passed here is not used; the dialog keeps its own
     * SmsPresenter.
     */
    @Override
    public void showData(AccountContract.AccountPresenter presenter) {
    }

    @Override
    public FragmentManager provideFragmentManager() {
        // Delegates to the host activity, so the presenter's fragment work and Rx subscriptions
        // follow the activity's lifecycle rather than this dialog's.
        return activity.getSupportFragmentManager();
    }

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return activity.bindToLifecycle();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return activity.bindUntilEvent(event);
    }

    @Override
    public void showCountdown(long second) {
        if (second > 0) {
            counting = true;
        } else {
            counting = false;
        }
        // The label is rewritten on every tick; for example, 5 shows 5秒后重发 and sets counting to
        // true.
        sendIdentifyBtn.setText(second + "秒后重发");
        // Only an exact 0 re-enables the button and immediately replaces the countdown text with
        // the send label.
        if (second == 0) {
            sendIdentifyBtn.setEnabled(true);
            sendIdentifyBtn.setText(R.string.login_send_identify);
        }
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        // Apart from the zero tick of showCountdown, this is the only place that changes whether
        // the send button is enabled.
        sendIdentifyBtn.setEnabled(enabled);
    }

    @Override
    public void showError(String errorMsg) {
        App.getInstance().showToast(errorMsg);
    }

    @Override
    public void dismissDialog() {
    }

    /**
     * Receives the trimmed mobile number and code only when both are non-empty, with the confirm
     * button already in its loading state.
     */
    public interface OnConfirmListener {
        void onConfirm(String mobile, String identify);
    }
}
