/*
 * Runs a password-reset screen where the user enters a mobile number, an SMS code requested
 * through SmsPresenter, and a new password, then sends them to LoginApi2.resetPassword. On a
 * success code the same credentials go to the passport server's accessLogin. The returned token
 * pair and login flag are written with SpUtil, user info is fetched, and the activity opens the
 * main screen (plus a welcome screen when the profile is incomplete) before finishing. Three text
 * watchers keep hasMobile, hasIdentify and hasPassword in step with the fields and gate the
 * confirm button, while the counting flag stops the mobile watcher from re-enabling the send
 * button mid-countdown. A layout-change listener on the scroll view detects the soft keyboard from
 * height jumps and animates the content and title.
 */
package com.melrato.app.activity.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.user.QuickLoginResponse;
import com.melrato.app.bean.user.UserInfo;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import app.account.contract.AccountContract;
import app.api.LoginApi;
import app.api.LoginApi2;
import app.api.UserApi;
import app.config.PrefKeys;
import app.login2.SmsPresenter;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.util.ActivityUtil;
import app.util.DensityUtils;
import app.util.KeyboardUtil;
import app.util.Logger2;
import app.util.PasswordValidator;
import app.util.ScreenUtil2;
import app.util.SpUtil;
import app.util.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;

/**
 * Also acts as the AccountContract.AccountView handed to SmsPresenter, which is why showCountdown,
 * setSendEnabled, showError and the other view callbacks appear below.
 */
public class ResetPwdActivity extends BaseActivity implements AccountContract.AccountView {

    /**
     * Keyboard states written by the layout listener; the values only need to differ, because
     * state is only ever compared with these constants, including in the animation end callbacks
     * that pick the final title alpha.
     */
    public static final int STATE_IDLE = 12;
    public static final int STATE_KEYBOARD_UP = 22;
    public static final int STATE_KEYBOARD_DOWN = 32;
    /**
     * Built once per instance from ApiClient's default Retrofit and used only by submit;
     * quickLogin builds a separate client for the passport URL.
     */
    public LoginApi2 apiService = ApiClient.getRetrofit().create(LoginApi2.class);

    /**
     * Compiled in onCreate from PrefKeys.PHONE_REGEX, so isMobileValid must not run before
     * onCreate.
     */
    public Pattern mobilePattern;
    public EditText mobileInput;
    public EditText identifyInput;
    public EditText passwordInput;
    public ImageView clearMobileIcon;
    public ImageView clearIdentifyIcon;
    public ImageView clearPasswordIcon;

    public Button sendIdentifyButton;
    public Button confirmButton;
    public ScrollView scrollView;
    public View contentView;
    public View titleView;
    /**
     * Each flag is true exactly when its field is non-empty, as set by that field's watcher;
     * confirm is enabled only while all three are true.
     */
    public boolean hasMobile;
    public boolean hasIdentify;
    public boolean hasPassword;
    /**
     * True while the presenter reports a countdown above zero; while set, edits to the mobile
     * field leave the send button's enabled state untouched.
     */
    public boolean counting = false;

    /**
     * Content view's bottom margin as first laid out, captured in a post so the layout params
     * exist; restored when the keyboard closes, with 10dp used instead when it is 0.
     */
    public int bottomMargin;
    public int screenHeight;
    /**
     * A quarter of the display height; a bottom-edge shift larger than this counts as the keyboard
     * opening or closing. For a 2000 px display this is 500.
     */
    public int quarterHeight;
    public int state = STATE_IDLE;

    public SmsPresenter presenter;

    /**
     * Passes the number as the "mobile" extra, which onCreate copies into the mobile field; a null
     * number leaves the field empty.
     */
    public static void launch(Context context, String mobile) {
        Intent intent = new Intent(context, ResetPwdActivity.class);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mobilePattern = Pattern.compile(PrefKeys.PHONE_REGEX);
        initViews();
        // Setting the text after initViews has attached the watchers means a prefilled number
        // immediately shows the clear icon and enables the send button.
        String mobile = "";
        if (getIntent().getStringExtra("mobile") != null) {
            mobile = getIntent().getStringExtra("mobile");
        }
        mobileInput.setText(mobile);
    }

    /**
     * Checks mobile, code and password in that order, stopping at the first failure with a toast,
     * then calls the reset endpoint. Confirm is disabled for the request and re-enabled on every
     * non-success code and on error; on code 1 it stays disabled while quickLogin runs.
     */
    private void submit() {

        final String mobile = mobileInput.getText().toString().trim();
        String identifyCode = identifyInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // An empty number returns false without a toast of its own, while a non-matching one has
        // already shown login_mobile_wrong before this toast appears.
        if (!isMobileValid(mobile)) {
            App.getInstance().showToastIcon("请填写手机号码", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(identifyCode)) {
            App.getInstance().showToastIcon("请填写验证码", Toast.LENGTH_SHORT);
            return;
        }


        // Only the trimmed password is checked and sent, so leading or trailing spaces typed by
        // the user are dropped.
        if (!PasswordValidator.isValidPassword(password)) {
            App.getInstance().showToastResIcon(R.string.login_password_wrong, Toast.LENGTH_SHORT);
            return;
        }

        confirmButton.setEnabled(false);
        // Both transformers are applied before subscribing; bindLifecycle ties the request to this
        // activity's lifecycle.
        apiService.resetPassword(mobile,identifyCode,password).compose(bindLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>(this) {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        // Code 1 is the only success; the credentials just accepted are reused to
                        // log in automatically.
                        if (response.getCode() == 1) {
                            App.getInstance().showToastIcon("密码修改成功", Toast.LENGTH_SHORT);
                            quickLogin(mobile,password);
                        }
                        else if(response.getCode() == 20001 ){
                            App.getInstance().showToastResIcon(R.string.identify_tip_3, Toast.LENGTH_SHORT);
                            confirmButton.setEnabled(true);
                        }
                        else if(response.getCode() == 20002 || response.getCode() == 20012){
                            App.getInstance().showToastResIcon(R.string.identify_tip_4, Toast.LENGTH_SHORT);
                            confirmButton.setEnabled(true);
                        }
                        else if (response.getCode() == 20003){
                            App.getInstance().showToastResIcon(R.string.identify_tip_2, Toast.LENGTH_SHORT);
                            confirmButton.setEnabled(true);
                        }
                        else if(response.getCode() == 20009){
                            App.getInstance().showToastIcon("用户不存在", Toast.LENGTH_SHORT);
                            confirmButton.setEnabled(true);
                        }
                        else {
                            App.getInstance().showToastIcon("提交失败", Toast.LENGTH_SHORT);
                            confirmButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Super handles the error itself; the button must be re-enabled here
                        // because onNext never ran.
                        super.onError(e);
                        confirmButton.setEnabled(true);
                    }
                });
    }


    /**
     * Logs in with the just-reset password through a Retrofit client created for
     * ServerConfig.getPassportUrl(). Unlike submit, this chain has no lifecycle transformer and
     * its subscriber is built without the activity argument. Only a code-1 login followed by a
     * code-1 user-info response leaves the screen; every other outcome keeps the activity open.
     */
    private void quickLogin(final String mobile, final String password) {
        ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .accessLogin(mobile,password)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuickLoginResponse>() {
                    @Override
                    public void onNext(QuickLoginResponse response) {
                        super.onNext(response);
                        // Login flag, mobile and tokens are stored before getUserInfo is issued,
                        // so they persist even if that second call fails.
                        if (response.getCode() == 1) {
                            // 处理认证信息
                            SpUtil.putBoolean(ResetPwdActivity.this, PrefKeys.KEY_IS_LOGIN, true);
                            SpUtil.putString(ResetPwdActivity.this, "user_mobile", mobile);
                            SpUtil.putString(ResetPwdActivity.this, "tokenKey", response.data.tokenKey);
                            SpUtil.putString(ResetPwdActivity.this, "tokenValue", response.data.tokenValue);
                            // The nested user-info request is bound to the lifecycle and decides
                            // which screen comes next.
                            ApiClient.getRetrofit().create(UserApi.class).getUserInfo().compose(ResetPwdActivity.this.bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                                    .subscribe(new ZXSubscriber<UserInfo>(ResetPwdActivity.this) {
                                        @Override
                                        public void onNext(UserInfo userInfo) {
                                            super.onNext(userInfo);
                                            if (userInfo.getCode() == 1) {
                                                KeyboardUtil.hideKeyboard(passwordInput, ResetPwdActivity.this.activity);
                                                // Completeness is stored on App before either launch
                                                // path runs.
                                                App.getInstance().setInfoComplete(userInfo.is_complete());
                                                // 跳转页面
                                                if (!userInfo.is_complete()) {
                                                    Intent intent1 = new Intent(ResetPwdActivity.this, MainActivity.class);
                                                    Intent intent2 = PerfectInfoTipActivity.createWelcomeIntent(ResetPwdActivity.this, userInfo);
                                                    ActivityUtil.startActivities(ResetPwdActivity.this, intent1, intent2);
                                                } else {
                                                    MainActivity.launchMain(ResetPwdActivity.this);
                                                }

                                                // The "finish_me" broadcast is sent before this
                                                // activity finishes itself, reaching any receivers
                                                // registered for that action.
                                                ResetPwdActivity.this.sendBroadcast(new Intent("finish_me"));
                                                ResetPwdActivity.this.finish();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                        }
                                    });
                        } else if (response.getCode() == 20010) {
                            App.getInstance().showToastIcon("账号不存在", Toast.LENGTH_SHORT);
                        } else if (response.getCode() == 20011) {
                            App.getInstance().showToastIcon("密码错误", Toast.LENGTH_SHORT);
                        } else {
                            App.getInstance().showToastIcon(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A 404 from the login call shows a combined account-or-password toast and
                        // returns early, skipping the subscriber's default error handling; all
                        // other errors go to super.
                        if (e instanceof HttpException) {
                            if (((HttpException) e).code() == 404) {
                                App.getInstance().showToastIcon("账号或密码错误", Toast.LENGTH_SHORT);
                                return;
                            }
                        }

                        super.onError(e);
                    }
                });
    }

    /**
     * Returns false silently for empty input; otherwise returns whether the whole string matches
     * mobilePattern, showing login_mobile_wrong on a mismatch. Both submit and the send-code click
     * rely on this toast for the format case.
     */
    private boolean isMobileValid(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        Matcher matcher = mobilePattern.matcher(mobile);
        boolean isValid = matcher.matches();
        if (!matcher.matches()) {
            App.getInstance().showToastResIcon(R.string.login_mobile_wrong, Toast.LENGTH_SHORT);
        }
        return isValid;
    }

    /**
     * Finds the views, wires every listener and creates the presenter last; onCreate depends on
     * the watchers being attached here before it sets the prefilled number.
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title action closes the screen just like the back icon.
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearMobileIcon = (ImageView) findViewById(R.id.iv_clear_mobile);
        mobileInput = (EditText) findViewById(R.id.et_mobile);

        clearIdentifyIcon = (ImageView) findViewById(R.id.iv_clear_identify);
        identifyInput = (EditText) findViewById(R.id.et_identify);

        clearPasswordIcon = (ImageView) findViewById(R.id.iv_clear_password);
        passwordInput = (EditText) findViewById(R.id.et_password);
        // Masks typed characters in the password field.
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        sendIdentifyButton = (Button) findViewById(R.id.btn_send_identify);
        // Both buttons start disabled; the watchers enable them once their fields have text.
        confirmButton.setEnabled(false);
        sendIdentifyButton.setEnabled(false);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.tv_title);

        contentView.post(new Runnable() {
            @Override
            public void run() {
                // 记录初始bottom margin
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                bottomMargin = lp.bottomMargin;

            }
        });

        // Opens the keyboard on the mobile field after an 800 ms delay rather than during setup.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(mobileInput, ResetPwdActivity.this);
            }
        }, 800);

        // 布局高度变化超过屏幕高度的 1/4 时，视为键盘弹出或收起
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Both bottoms must be non-zero, which skips the first layout pass. With
                // quarterHeight 500, a bottom going from 1800 to 1000 shrinks by 800 and runs the
                // keyboard-up branch; going back from 1000 to 1800 grows by 800 and runs the
                // keyboard-down branch; a 300 px change runs neither.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > quarterHeight)) {
                    Logger2.log(className, "弹出键盘");
                    state = STATE_KEYBOARD_UP;
                    // 将视图顶上去
                    ViewUtils.setMargins(contentView, 0, 0, 0, DensityUtils.dp2px(activity, 10.0F));
                    // A zero-delay post runs the scroll after this layout callback returns,
                    // scrolling toward the bottom of the resized scroll view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    }, 0);
                    // Starts the content offset down by the height lost (800 in the example) and
                    // animates it to 0 over 300 ms, so it slides up from its old spot.
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(contentView, "translationY", Math.abs(oldBottom - bottom), 0);
                    translationY.setDuration(300L);
                    translationY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Checking state here covers a keyboard close during the animation,
                            // leaving the title matching the latest state.
                            if (state == STATE_KEYBOARD_UP) {
                                titleView.setAlpha(0);
                            } else {
                                titleView.setAlpha(1);
                            }
                        }
                    });
                    translationY.setInterpolator(new LinearInterpolator());
                    translationY.start();
                    // The title is hidden at once rather than after the animation.
                    titleView.setAlpha(0);

                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > quarterHeight)) {
                    Logger2.log(className, "关闭键盘");
                    state = STATE_KEYBOARD_DOWN;

                    // Restores the recorded margin, or 10dp when none was recorded.
                    int targetMargin = bottomMargin > 0 ? bottomMargin : DensityUtils.dp2px(activity, 10.0F);
                    ViewUtils.setMargins(contentView, 0, 0, 0, targetMargin);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    }, 0);

                    // The title fades back in over 300 ms; its end listener again defers to the
                    // current state.
                    ObjectAnimator toShow = ObjectAnimator.ofFloat(titleView, "alpha", 0, 1);
                    toShow.setDuration(300L);
                    toShow.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (state == STATE_KEYBOARD_DOWN) {
                                titleView.setAlpha(1);
                            } else {
                                titleView.setAlpha(0);
                            }
                        }
                    });
                    toShow.setInterpolator(new LinearInterpolator());

                    // Starts the content above its rest position by the regained height minus the
                    // original margin and animates to 0; with 800 px regained and bottomMargin 30,
                    // it starts at -770.
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(contentView, "translationY", -(Math.abs(oldBottom - bottom) - bottomMargin), 0);
                    translationY.setDuration(300L);
                    translationY.setInterpolator(new LinearInterpolator());

                    translationY.start();
                    toShow.start();

                }
            }
        });

        // Measured in the same synchronous setup as the listener registration, so quarterHeight is
        // already set when the first layout callback arrives.
        screenHeight = ScreenUtil2.getDisplaySize(this).y;
        quarterHeight = screenHeight / 4;

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field disables the send button and filling it enables it, but only
                // while no countdown is running.
                if (TextUtils.isEmpty(s.toString())) {
                    clearMobileIcon.setVisibility(View.GONE);
                    hasMobile = false;
                    // 按钮处理
                    if (!counting) {
                        sendIdentifyButton.setEnabled(false);
                    }
                } else {
                    clearMobileIcon.setVisibility(View.VISIBLE);
                    hasMobile = true;
                    // 按钮处理
                    if (!counting) {
                        sendIdentifyButton.setEnabled(true);
                    }
                }

                // Each watcher recomputes confirm from all three flags, so the order in which
                // fields are filled does not matter.
                confirmButton.setEnabled(hasMobile && hasIdentify && hasPassword);
            }
        });

        identifyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the mobile watcher, but without touching the send button.
                if (TextUtils.isEmpty(s.toString())) {
                    clearIdentifyIcon.setVisibility(View.GONE);
                    hasIdentify = false;
                } else {
                    clearIdentifyIcon.setVisibility(View.VISIBLE);
                    hasIdentify = true;
                }

                confirmButton.setEnabled(hasMobile && hasIdentify && hasPassword);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts here; the password rules are applied only in submit.
                if (TextUtils.isEmpty(s.toString())) {
                    clearPasswordIcon.setVisibility(View.GONE);
                    hasPassword = false;
                } else {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    hasPassword = true;
                }

                confirmButton.setEnabled(hasMobile && hasIdentify && hasPassword);
            }
        });

        // Clearing the text fires the matching watcher, which hides the icon and updates the flags
        // and buttons.
        clearMobileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileInput.setText("");
            }
        });
        clearIdentifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifyInput.setText("");
            }
        });
        clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        sendIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileInput.getText().toString().trim();
                // presenter.submit is called only for a number that passes isMobileValid; the
                // presenter was given this activity as its view.
                if (isMobileValid(mobile)) {
                    presenter.submit(ResetPwdActivity.this, mobile, "reset-password", null, "", "", "", "");
                }
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The IME done action submits only when confirm is enabled, matching the button's
                // own gate; returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE && confirmButton.isEnabled()){
                    submit();
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Created after every view reference exists; the send click that reads it cannot fire
        // before onCreate returns.
        presenter = new SmsPresenter(this);
    }

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return this.bindToLifecycle();
    }

    @Override
    public FragmentManager provideFragmentManager() {
        return this.getSupportFragmentManager();
    }

    @Override
    public void showData(AccountContract.AccountPresenter presenter) {
    }

    @Override
    public void showError(String errorMsg) {
        App.getInstance().showToastIcon(errorMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showCountdown(long countdown) {
        if (countdown > 0) {
            counting = true;
        } else {
            counting = false;
        }
        sendIdentifyButton.setText(countdown + "秒后重发");
        if (countdown == 0) {
            sendIdentifyButton.setEnabled(true);
            sendIdentifyButton.setText(R.string.login_send_identify);
        }
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        sendIdentifyButton.setEnabled(enabled);
    }

    @Override
    public void dismissDialog() {

    }
}
