/*
 * Lets the user set a new password for the mobile number saved under "user_mobile", using an SMS
 * code. onCreate inflates the layout, then initViews wires the widgets and creates the
 * SmsPresenter, and only then is the number read from preferences and shown. The send button
 * passes the shown number to the presenter; the AccountView callbacks below move the send button
 * between enabled, countdown and idle states. The confirm button is enabled only while both fields
 * hold text and is disabled during a request. Every outcome except success enables it again, while
 * success opens login and closes this screen.
 */
package com.melrato.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.widget.TitleBar;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import app.api.LoginApi2;
import app.account.contract.AccountContract;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.login2.SmsPresenter;
import app.util.PasswordValidator;
import app.util.SpUtil;
import app.config.PrefKeys;
import app.net.error.RxSchedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;

public class ResetPwdActivity extends BaseActivity implements AccountContract.AccountView {
    /**
     * Built from the shared Retrofit instance when the activity is constructed, so each activity
     * instance has its own service proxy.
     */
    private LoginApi2 apiService = ApiClient.getRetrofit().create(LoginApi2.class);

    private TitleBar titleBar;
    private TextView phoneText;
    private ImageView clearIdentifyIcon;
    private EditText identifyEdit;
    private ImageView showPasswordIcon;
    private EditText passwordEdit;
    private Button confirmButton;
    private Button sendIdentifyButton;
    private SmsPresenter presenter;
    private String mobile;
    /**
     * Records which input type the eye toggle last set; it starts false, so the first tap switches
     * to the visible-password variation.
     */
    private boolean passwordVisible;
    /**
     * Compiled once per instance, and validateMobile uses matches(), so the whole number must fit
     * the pattern, not just a part of it.
     */
    private Pattern mobilePattern = Pattern.compile(PrefKeys.PHONE_REGEX);

    /**
     * Carries no extras; the screen takes the number from preferences, not from the intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ResetPwdActivity.class);
        context.startActivity(starter);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("修改密码");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        phoneText = findViewById(R.id.tv_phone);
        clearIdentifyIcon = findViewById(R.id.iv_clear_identify);
        identifyEdit = findViewById(R.id.et_identify);
        showPasswordIcon = findViewById(R.id.iv_show_password);
        passwordEdit = findViewById(R.id.et_password);
        confirmButton = findViewById(R.id.btn_confirm);
        sendIdentifyButton = findViewById(R.id.btn_send_identify);

        // Starts disabled because both fields are empty; only the two text watchers below turn it
        // on.
        confirmButton.setEnabled(false);
        sendIdentifyButton.setEnabled(true);

        identifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearIdentifyIcon.setVisibility(View.GONE);
                } else {
                    clearIdentifyIcon.setVisibility(View.VISIBLE);
                }
                // Both watchers apply the same rule, so typing in either field updates the button.
                // No trimming is done here, so a code of "  " enables the button even though
                // doResetPassword trims it to empty and stops.
                confirmButton.setEnabled(!(TextUtils.isEmpty(identifyEdit.getText())
                        || TextUtils.isEmpty(passwordEdit.getText())));
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(!(TextUtils.isEmpty(identifyEdit.getText())
                        || TextUtils.isEmpty(passwordEdit.getText())));
            }
        });

        clearIdentifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged above, which hides this icon and
                // disables confirm in the same pass.
                identifyEdit.setText("");
            }
        });
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                } else {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye_open);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                }
                passwordEdit.setSelection(passwordEdit.getText().length()); // 将光标设置到末尾
            }
        });
        sendIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number shown on screen rather than the mobile field; both hold the
                // same value once onCreate has run.
                String phone = phoneText.getText().toString().trim();

                if (validateMobile(phone)) {
                    presenter.submit(ResetPwdActivity.this, phone, "reset-password", null, "", "", "", "");
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResetPassword();
            }
        });

        // Created last, but the send listener reads the field only on click, which cannot happen
        // before initViews returns.
        presenter = new SmsPresenter(this);
    }

    /**
     * 更新密码
     */
    private void doResetPassword() {
        String identify = identifyEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        // The checks run in order and stop at the first failure. A bad number shows a toast from
        // validateMobile, an empty code returns silently, and a password failing PasswordValidator
        // after trimming shows login_password_wrong.
        if (!validateMobile(mobile)) {
            return;
        } else if (TextUtils.isEmpty(identify)) {
            return;
        } else if (!PasswordValidator.isValidPassword(password)) {
            App.getInstance().showToastResIcon(R.string.login_password_wrong, Toast.LENGTH_SHORT);
        } else {
            // Disabled before the call so a second tap cannot send a duplicate request; every path
            // except success turns it back on.
            confirmButton.setEnabled(false);
            // bindToLifecycle ties the subscription to this activity, so the reply callbacks are
            // not delivered after the lifecycle ends.
            apiService.resetPassword(mobile, identify, password).compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<ApiResponse>(this) {
                        @Override
                        public void onNext(ApiResponse response) {
                            super.onNext(response);
                            // Code 1 is the only success path. It shows pwd_modify_success, opens
                            // login with "re_login" and finishes, so Back does not return to this
                            // form.
                            if (response.getCode() == 1) {
                                App.getInstance().showToastResIcon(R.string.pwd_modify_success, Toast.LENGTH_SHORT);
                                NewLoginActivity.launchWithFrom(ResetPwdActivity.this, "re_login");
                                finish();
                            } else if (response.getCode() == 20001) {
                                App.getInstance().showToastResIcon(R.string.identify_tip_3, Toast.LENGTH_SHORT);
                                confirmButton.setEnabled(true);
                            } else if (response.getCode() == 20002 || response.getCode() == 20012) {
                                App.getInstance().showToastResIcon(R.string.identify_tip_4, Toast.LENGTH_SHORT);
                                confirmButton.setEnabled(true);
                            } else if (response.getCode() == 20003) {
                                App.getInstance().showToastResIcon(R.string.identify_tip_2, Toast.LENGTH_SHORT);
                                confirmButton.setEnabled(true);
                            } else if (response.getCode() == 20009) {
                                App.getInstance().showToastResIcon(R.string.user_not_exist, Toast.LENGTH_SHORT);
                                confirmButton.setEnabled(true);
                            } else if (response.getCode() == 20018) {
                                App.getInstance().showToastResIcon(R.string.identify_tip_frequent, Toast.LENGTH_SHORT);
                                confirmButton.setEnabled(true);
                            } else {
                                App.getInstance().showToastResIcon(R.string.submit_fail, Toast.LENGTH_SHORT);
                                confirmButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base handler runs first; re-enabling afterwards lets the user
                            // retry after a network or parse failure.
                            super.onError(e);
                            confirmButton.setEnabled(true);
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_resetpwd);

        initViews();

        // Read after initViews, so phoneText exists when filled. If nothing is stored,
        // validateMobile returns false for the empty value without a toast, and both the send and
        // confirm buttons then do nothing.
        mobile = SpUtil.getString(activity, "user_mobile");

        phoneText.setText(mobile);

    }

    /**
     * 验证手机
     *
     * @param phone
     */
    private boolean validateMobile(String phone) {
        // An empty value fails silently; only a non-empty value that does not match the pattern
        // shows login_mobile_wrong.
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        Matcher matcher = mobilePattern.matcher(phone);
        boolean matching = matcher.matches();
        if (!matcher.matches()) {
            App.getInstance().showToastResIcon(R.string.login_mobile_wrong, Toast.LENGTH_SHORT);
        }
        return matching;
    }

    @Override
    public void showData(AccountContract.AccountPresenter presenter) {

    }

    @Override
    public void setSendEnabled(boolean enabled) {
        // The send button's enabled state is driven only from outside through this callback, apart
        // from showCountdown re-enabling it at zero.
        sendIdentifyButton.setEnabled(enabled);
    }

    @Override
    public void showError(String err) {
        App.getInstance().showToastIcon(err, Toast.LENGTH_SHORT);
    }

    @Override
    public void showCountdown(long countdown) {
        // Each tick replaces the label, e.g. 59 gives "59秒后重发". At 0 the label returns to
        // login_send_identify and the button is enabled again.
        sendIdentifyButton.setText((countdown) + "秒后重发");
        if (countdown == 0) {
            sendIdentifyButton.setEnabled(true);
            sendIdentifyButton.setText(R.string.login_send_identify);
        }
    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public FragmentManager provideFragmentManager() {
        // Returns this activity's support fragment manager for callers that hold the view.
        return getSupportFragmentManager();
    }

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        // Lets the caller attach its own streams to this activity's lifecycle, the same binding
        // doResetPassword uses.
        return bindToLifecycle();
    }

    public <T> LifecycleTransformer<T> bindEvent(@NonNull ActivityEvent event) {
        // Unlike bindLifecycle, ends the stream at a chosen event; passing ActivityEvent.PAUSE,
        // for example, stops it when the activity pauses.
        return bindUntilEvent(event);
    }
}
