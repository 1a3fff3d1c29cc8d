/*
 * Changes the account's bound phone number in two stages. On creation a modal dialog blocks the
 * screen until the user proves control of the currently bound number: the dialog requests an SMS
 * code and checks it, and it closes only when that check returns code 1. The main form then takes
 * a new number, its SMS code and the account password, and submits them. A successful change is
 * followed by a logout request, after which the new number is stored and the user is sent out
 * through MainActivity.launchLogout. Text watchers share the flags mobileValid, identifyFilled,
 * passwordFilled and countingDown to keep the send and confirm buttons enabled or disabled.
 */
package com.melrato.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.ZXProgressDialog;

import com.trello.rxlifecycle.LifecycleTransformer;
import app.api.UserApi;
import app.api.LoginApi2;
import app.net.error.RxSchedulers;
import app.account.contract.AccountContract;
import app.login2.SmsPresenter;
import app.util.PasswordValidator;
import app.util.KeyboardUtil;
import app.config.PrefKeys;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.subject.SubjectRepository;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 修改绑定手机号界面
 */

public class ChangePhoneNumberAty extends BaseActivity implements AccountContract.AccountView {

    /**
     * Views of the main form, looked up in initViews; each must be assigned before any watcher or
     * callback touches it.
     */
    private EditText mobileEditText;
    private ImageView clearIdentifyIcon;
    private EditText identifyEditText;
    private ImageView showPasswordIcon;
    private EditText passwordEditText;
    private Button confirmButton;
    private Button sendIdentifyButton;
    /**
     * Created at the end of initViews, so the send-code click handler relies on initViews having
     * returned.
     */
    private SmsPresenter presenter;

    /**
     * Form state updated by the three text watchers; confirm is enabled only while all three are
     * true.
     */
    private boolean mobileValid;
    private boolean identifyFilled;
    private boolean passwordFilled;
    /**
     * True while showCountdown reports a positive number of seconds; the mobile watcher then
     * leaves the send button alone or disabled.
     */
    private boolean countingDown;
    private boolean passwordVisible;

    private ZXProgressDialog progressDialog;
    /**
     * Drives only the dialog's sendCodeButton countdown; it is replaced on every successful send
     * and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Mobile numbers must fully match this pattern; see isValidMobile.
     */
    private Pattern mobilePattern = Pattern.compile(PrefKeys.PHONE_REGEX);
    private MaterialDialog authDialog;
    /**
     * The send button inside the verification dialog, assigned in showAuthDialog and used by
     * requestIdentifyCode.
     */
    private StateButton sendCodeButton;


    /**
     * Launches this screen from any Context.
     */
    public static void start(Context ctx) {
        Intent i = new Intent(ctx, ChangePhoneNumberAty.class);
        ctx.startActivity(i);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views, and the verification dialog
        // is shown last so it covers a fully built form.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_change_phonenumber);
        initViews();
        showAuthDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from writing to the dialog button after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Dismissing a still-showing dialog here keeps the dialog window from outliving its
        // activity.
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard opened for the mobile field when the screen leaves the foreground.
        KeyboardUtil.hideSoftInput(mobileEditText, this);
    }

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        // Lets the contract's presenter tie its streams to this activity's lifecycle.
        return bindToLifecycle();
    }

    @Override
    public FragmentManager provideFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void showData(AccountContract.AccountPresenter firstBindPhoneNumberPresenter) {

    }

    @Override
    public void showCountdown(long sec) {
        // Any positive value marks a countdown in progress; zero or negative clears it.
        if (sec > 0) {
            countingDown = true;
        } else {
            countingDown = false;
        }
        // The label is set for every value, e.g. 45 gives "45秒后重发"; at exactly 0 it is replaced at
        // once by the normal send label and the button is re-enabled.
        sendIdentifyButton.setText(sec + "秒后重发");
        if (sec == 0) {
            sendIdentifyButton.setEnabled(true);
            sendIdentifyButton.setText(R.string.login_send_identify);
        }
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        sendIdentifyButton.setEnabled(enabled);
    }

    @Override
    public void showError(String errInfo) {
        App.getInstance().showToast(errInfo, Toast.LENGTH_SHORT);
    }

    @Override
    public void dismissDialog() {

    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setTitle("修改手机号");
        // Zero passed as the right icon resource; the right-click handler below does nothing.
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        progressDialog = new ZXProgressDialog(this);
        mobileEditText = findViewById(R.id.et_mobile);
        clearIdentifyIcon = findViewById(R.id.iv_clear_identify);
        identifyEditText = findViewById(R.id.et_identify);
        showPasswordIcon = findViewById(R.id.iv_show_password);
        passwordEditText = findViewById(R.id.et_password);
        confirmButton = findViewById(R.id.btn_confirm);
        sendIdentifyButton = findViewById(R.id.btn_send_identify);

        // Both buttons start disabled until the watchers find acceptable input.
        confirmButton.setEnabled(false);
        sendIdentifyButton.setEnabled(false);

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // An empty field always clears mobileValid; the send button is disabled only when
                // no countdown owns it.
                if (TextUtils.isEmpty(text)) {
                    mobileValid = false;
                    //禁止点击修改
                    if (!countingDown) {
                        sendIdentifyButton.setEnabled(false);
                    }
                } else {
                    // With text present, the number counts as valid only when no countdown runs
                    // and the pattern matches silently; otherwise send is disabled and mobileValid
                    // is false, so confirm also stays off.
                    if (!countingDown && isValidMobile(text, false)) {
                        sendIdentifyButton.setEnabled(true);
                        mobileValid = true;
                    } else {
                        sendIdentifyButton.setEnabled(false);
                        mobileValid = false;
                    }
                }
                // Each watcher recomputes confirm from all three flags, so the order in which
                // fields are filled does not matter.
                confirmButton.setEnabled(mobileValid && identifyFilled && passwordFilled);
            }
        });

        identifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input hides the clear icon, so it is visible only when there is something
                // to clear.
                if (TextUtils.isEmpty(s.toString())) {
                    clearIdentifyIcon.setVisibility(View.GONE);
                    identifyFilled = false;
                } else {
                    clearIdentifyIcon.setVisibility(View.VISIBLE);
                    identifyFilled = true;
                }
                confirmButton.setEnabled(mobileValid && identifyFilled && passwordFilled);
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked here; password strength is checked on confirm.
                if (TextUtils.isEmpty(s.toString())) {
                    passwordFilled = false;
                } else {
                    passwordFilled = true;
                }
                confirmButton.setEnabled(mobileValid && identifyFilled && passwordFilled);
            }
        });

        clearIdentifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides this icon and clears
                // identifyFilled.
                identifyEditText.setText("");
            }
        });

        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye_close);
                    // Switching back to password input masks the characters; the icon shows a
                    // closed eye.
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                } else {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye_open);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });

        sendIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileEditText.getText().toString().trim();
                // The number is re-checked with a toast on failure before the presenter is asked
                // to send a code for the "reset-phone" purpose.
                if (isValidMobile(mobile, true)) {
                    presenter.submit(ChangePhoneNumberAty.this, mobile, "reset-phone", null, "", "", "", "");
                }

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read and trimmed at click time rather than taken from the watcher
                // flags.
                String mobile = mobileEditText.getText().toString().trim();
                String identify = identifyEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                if (!isValidMobile(mobile, true)) {
                    App.getInstance().showToast("请填写手机号码",Toast.LENGTH_SHORT);
                    return;
                }

                if (TextUtils.isEmpty(identify)) {
                    App.getInstance().showToast("请填写验证码",Toast.LENGTH_SHORT);
                    return;
                }

                // The watcher only required a non-empty password, so a stricter PasswordValidator
                // check can still reject it here.
                if (!PasswordValidator.isValidPassword(password)) {
                    App.getInstance().showToast(R.string.login_password_wrong,Toast.LENGTH_SHORT);
                    return;
                }
                // Disabled before the request to block double submission; both callbacks in
                // resetPhoneNumber enable it again.
                confirmButton.setEnabled(false);
                resetPhoneNumber(mobile, identify, password);
            }
        });

        findViewById(R.id.tv_changepwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPwdActivity.start(ChangePhoneNumberAty.this);
            }
        });

        presenter = new SmsPresenter(this);

        // Posting defers opening the keyboard until the view is attached and laid out.
        confirmButton.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showSoftInput(mobileEditText, ChangePhoneNumberAty.this);
            }
        });
    }

    /**
     * Empty input returns false without a toast; with tip true a mismatch shows the wrong-mobile
     * toast, with tip false it fails silently for use while typing.
     */
    private boolean isValidMobile(String mobile, boolean tip) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        // Trimmed before matching, since matches() requires the whole string to fit the pattern.
        mobile = mobile.trim();
        Matcher matcher = mobilePattern.matcher(mobile);
        boolean matched = matcher.matches();
        if (!matched) {
            if (tip) {
                App.getInstance().showToast(R.string.login_mobile_wrong,Toast.LENGTH_SHORT);
            }
        }
        return matched;
    }

    /**
     * Changes the number, then logs out: only a response with code 1 continues to the logout
     * request; any other code becomes an error carrying the server message.
     */
    private void resetPhoneNumber(final String mobile, String identify, String password) {
        progressDialog.show();
        Observable<ApiResponse> edit = ApiClient.getRetrofit().create(UserApi.class).modifyUserMobile("reset-phone", mobile, identify, password);
        // Built up front but subscribed only inside flatMap, after the change request succeeds.
        final Observable logout = ApiClient.getRetrofit().create(LoginApi2.class).logout();
        edit.flatMap(new Func1<ApiResponse, Observable<String>>() {
            @Override
            public Observable<String> call(ApiResponse apiResponse) {
                if (apiResponse.getCode() == 1) {
                    return logout;
                }
                return Observable.error(new Throwable(apiResponse.getMsg()));
            }
        })
                .compose(RxSchedulers.applySchedulers())
                .compose(bindLifecycle())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted runs only after the logout stream completes, so the new
                        // number is saved and the session ended only when both requests succeeded.
                        progressDialog.dismiss();
                        confirmButton.setEnabled(true);
                        App.getInstance().showNotice("手机号修改成功，请使用新账号重新登录");
                        App.getInstance().saveMobile(mobile);
                        // Clears the stored current subject with an empty string before the logout
                        // screen is launched.
                        SubjectRepository.saveCurrentSubject("");
                        MainActivity.launchLogout(ChangePhoneNumberAty.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A rejected change or a failed logout ends here and shows the error
                        // message; the user stays on this screen and can retry.
                        progressDialog.dismiss();
                        confirmButton.setEnabled(true);
                        App.getInstance().showNotice(e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    /**
     * Requests an SMS code for the currently bound number; it takes no number argument, unlike the
     * presenter call used for the new number.
     */
    private void requestIdentifyCode() {
        ApiClient.getRetrofit().create(UserApi.class).getMySms()
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>() {

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        // A null response shows a generic failure message and leaves the button
                        // state unchanged.
                        if (apiResponse == null) {
                            App.getInstance().showMessage("请求失败，请稍后再试");
                            return;
                        }
                        // This specific server message is replaced by a user-facing text before it
                        // can be shown in the final else branch.
                        if ("black-Y".equals(apiResponse.getMsg())) {
                            apiResponse.setMsg("验证异常，请重试！");
                        }
                        if (apiResponse.getCode() == 1) {

                            sendCodeButton.setEnabled(false);
                            // Any earlier timer is cancelled so two timers never write to the same
                            // button.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Sixty seconds with one-second ticks; e.g. 42,000 ms remaining shows
                            // "42秒", and onFinish re-enables the button with a resend label.
                            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    sendCodeButton.setText((millisUntilFinished / 1000) + "秒");
                                }

                                @Override
                                public void onFinish() {
                                    sendCodeButton.setEnabled(true);
                                    sendCodeButton.setText("重新发送");
                                }
                            }.start();
                        } else if (apiResponse.getCode() == 20019) {
                            sendCodeButton.setEnabled(false);
                            App.getInstance().showMessage("验证码输入错误次数过多，为了账号安全已禁止更换手机号，请15分钟后再试");
                        } else {
                            App.getInstance().showMessage(apiResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 初始化授权登录的dialog；
     */
    private void showAuthDialog() {
        // Inflated without a parent because MaterialDialog attaches it as the custom view.
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_auth_usermobile, null);
        // Neither outside touches nor the back key close the dialog, so the form can be reached
        // only through a successful check or left through cancel.
        authDialog = new MaterialDialog.Builder(this).canceledOnTouchOutside(false).cancelable(false).customView(inflate, false).show();
        TextView tv_tip = inflate.findViewById(R.id.tv_tip);
        EditText edittext = inflate.findViewById(R.id.edittext);
        sendCodeButton = inflate.findViewById(R.id.btn_send);
        // Falls back to an empty string when there is no user info.
        String mobile =  App.getInstance().getUserInfo() != null ? App.getInstance().getUserInfo().getMobile() : "";
        // Numbers of at least 11 characters are masked to the first three and characters 8 to 11,
        // e.g. "12345678901" becomes "123****8901"; shorter values are shown as they are.
        if(mobile != null && mobile.length() >= 11){
            tv_tip.setText(String.format("需要向您启明账号当前绑定的手机号%s发送验证码，验证通过后才可以更换手机号", mobile.substring(0,3)+"****"+mobile.substring(7,11)));
        }
        else{
            tv_tip.setText(String.format("需要向您启明账号当前绑定的手机号%s发送验证码，验证通过后才可以更换手机号", mobile));
        }
        inflate.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIdentifyCode();
            }
        });
        inflate.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String identifyCode = edittext.getText().toString().trim();
                // An empty code is ignored without any message.
                if (!TextUtils.isEmpty(identifyCode)) {
                    checkAuthMobile(identifyCode);
                }
            }
        });
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling verification leaves the whole screen, since the form must not be used
                // unverified.
                authDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 使用自身绑定的手机 认证
     */
    private void checkAuthMobile(String mobilecode) {
        ApiClient.getRetrofit().create(UserApi.class).authCurrentMobile(mobilecode)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>() {

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        // A null response is ignored and the dialog stays open.
                        if (apiResponse == null) {
                            return;
                        }
                        if (apiResponse.getCode() == 1) {
                            authDialog.dismiss();
                        } else {
                            App.getInstance().showMessage(apiResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }




}
