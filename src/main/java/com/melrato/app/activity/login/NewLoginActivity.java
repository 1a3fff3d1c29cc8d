/*
 * Presents a login screen with two modes in a ViewFlipper: mobile plus password, and mobile plus
 * an SMS code requested through SmsPresenter, alongside QQ and WeChat buttons handed to
 * LoginManager. onCreate wires the views, clears the HTTP client's cookies and stored token
 * values, prefills the mobile fields and creates the presenters. attemptLogin checks the fields of
 * the active mode and passes them to loginPresenter, which was built with this activity as its
 * view. Through the view callbacks, showMessage reports a failure, setSaveEnabled toggles the
 * progress overlay, and showUserInfo records analytics, stores the user and cookies, and finishes.
 * The "from" extra, read before any view setup, decides whether close and back are offered and
 * what result goes back to the caller.
 */
package com.melrato.app.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.database.UserInfoDao;
import com.melrato.app.widget.dialog.SwitchUrlDialog;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import app.account.contract.AccountContract;
import app.account.contract.ProfileContract;
import app.login.LoginManager;
import app.login2.LoginPresenterImpl;
import app.login2.SmsPresenter;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.util.AnalyticsTracker;
import app.util.KeyboardUtil;
import app.util.SpUtil;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import rx.Observable;

/**
 * Serves as the ProfileView handed to loginPresenter, and through the inner CodeSendCallback as
 * the view for SmsPresenter, so both presenters drive this screen's widgets.
 */
public class NewLoginActivity extends BaseActivity implements ProfileContract.ProfileView {
    public static final String TAG = "NewLoginActivity";

    // 重新登录
    public static final String RE_LOGIN = "re_login";

    // 只需要登录，不需要弹出资料选择等按钮
    public static final String ONLY_LOGIN = "only_login";

    /**
     * Set true while a countdown has seconds left and false at zero; only showCountdown writes it.
     */
    private boolean codeSending;

    private TextView normalLoginBtn;
    private TextView quickLoginBtn;
    private View normalLoginTabLine;
    private View quickLoginTabLine;
    private ViewFlipper flipper;
    private EditText quickMobileInput;
    private EditText quickIdentifyInput;
    private Button sendIdentifyBtn;
    private View quickClearMobile;
    private View quickClearIdentify;

    /**
     * Closes this screen when a "finish_me" broadcast arrives; it is registered in onCreate with a
     * permission and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("finish_me".equals(action)) {
                finish();
            }
        }
    };

    private SmsPresenter codePresenter;
    private EditText mobileInput;
    private EditText passwordInput;
    private Button loginBtn;
    private TextView registerText;
    private TextView forgetPwdText;
    private View clearMobile;
    private View clearPassword;
    private View progressContainer;
    private ImageView closeButton;
    /**
     * Caller-supplied origin tag. It stays null when the intent has no extras, which is harmless
     * because every comparison calls equals on the constant.
     */
    private String from;

    /**
     * Created at the end of onCreate; it starts the QQ and WeChat logins and is handed every
     * activity result.
     */
    private LoginManager thirdPartyLogin;
    private ProfileContract.ProfilePresenter loginPresenter;

    /**
     * Must run before the views are configured, since onCreate reads from right afterwards to hide
     * buttons.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to an empty string when extras exist but carry no "from" key.
            from = bundle.getString("from", "");
        }
    }

    /**
     * Mirrors which ViewFlipper child is shown, and attemptLogin branches on it.
     */
    private int loginMode = 0; // 0普通登录 1快速登录

    /**
     * Starts with the password tab selected and wires the tab switch and the quick-login fields.
     * Switching uses showPrevious and showNext rather than an index, so the flipper's first child
     * must be the password layout and the second the quick layout.
     */
    private void initLoginTabs() {
        flipper = (ViewFlipper) findViewById(R.id.viewFilpper);
        normalLoginBtn = (TextView) findViewById(R.id.normal_login_btn);
        quickLoginBtn = (TextView) findViewById(R.id.quick_login_btn);
        normalLoginTabLine = findViewById(R.id.normal_login_tab_line);
        quickLoginTabLine = findViewById(R.id.quick_login_tab_line);

        // The selected tab's text uses 0xFF6ACCBF and the unselected one 0x802C2D2E; both
        // listeners swap the same pair along with the underline visibility.
        normalLoginBtn.setTextColor(0xFF6ACCBF);
        quickLoginBtn.setTextColor(0x802C2D2E);
        normalLoginTabLine.setVisibility(View.VISIBLE);
        quickLoginTabLine.setVisibility(View.INVISIBLE);

        normalLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard a second tap would call showPrevious again, and since
                // ViewFlipper wraps around, the quick layout would show under the password tab.
                if (loginMode == 0) {
                    return;
                }

                loginMode = 0;
                normalLoginBtn.setTextColor(0xFF6ACCBF);
                quickLoginBtn.setTextColor(0x802C2D2E);
                normalLoginTabLine.setVisibility(View.VISIBLE);
                quickLoginTabLine.setVisibility(View.INVISIBLE);
                flipper.showPrevious();

            }
        });

        quickLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard for the quick tab, which keeps showNext from wrapping back to the
                // password layout.
                if (loginMode == 1) {
                    return;
                }

                normalLoginBtn.setTextColor(0x802C2D2E);
                quickLoginBtn.setTextColor(0xFF6ACCBF);
                normalLoginTabLine.setVisibility(View.INVISIBLE);
                quickLoginTabLine.setVisibility(View.VISIBLE);

                loginMode = 1;
                flipper.showNext();
            }
        });

        // The quick layout reuses ids such as et_mobile and iv_clear_mobile, so these lookups are
        // scoped to quick_login_layout. The unscoped lookups in onCreate depend on the password
        // layout's copies being found first.
        quickMobileInput = (EditText) findViewById(R.id.quick_login_layout).findViewById(R.id.et_mobile);
        quickIdentifyInput = (EditText) findViewById(R.id.quick_login_layout).findViewById(R.id.et_identify);
        sendIdentifyBtn = (Button) findViewById(R.id.quick_login_layout).findViewById(R.id.btn_send_identify);
        quickClearMobile = findViewById(R.id.quick_login_layout).findViewById(R.id.iv_clear_mobile);
        quickClearIdentify = findViewById(R.id.quick_login_layout).findViewById(R.id.iv_clear_identify);

        quickMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field holds text, including text that is
                // only spaces.
                if (TextUtils.isEmpty(s.toString())) {
                    quickClearMobile.setVisibility(View.GONE);
                } else {
                    quickClearMobile.setVisibility(View.VISIBLE);
                }
            }
        });

        quickIdentifyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    quickClearIdentify.setVisibility(View.GONE);
                } else {
                    quickClearIdentify.setVisibility(View.VISIBLE);
                }
            }
        });

        quickClearMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickMobileInput.setText("");
            }
        });

        quickClearIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickIdentifyInput.setText("");
            }
        });

        quickIdentifyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                // Only the IME done action triggers a login; returning false leaves the keyboard's
                // default handling of the action in place.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                return false;
            }
        });

        sendIdentifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = quickMobileInput.getText().toString().trim();
                // A code is requested only when isValidMobile accepts the trimmed number;
                // codePresenter reports on the request through CodeSendCallback.
                if (codePresenter.isValidMobile(mobile)) {
                    codePresenter.submit(activity, mobile, "quick-login", null, "", "", "", "");
                }
            }
        });

    }

    /**
     * Every finish path, including the broadcast and all success paths, plays the slide-out
     * animation because it is applied here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.login_bottom_slient, R.anim.login_bottom_out);
    }

    /**
     * Forwards every result to LoginManager, which started the QQ and WeChat logins from this
     * activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        parseIntent();
        final TextView switchButton = (TextView) findViewById(R.id.btn_switch);
        // The server switch button appears only in non-release builds. Its label is rebuilt on
        // dismiss so it shows what ServerConfig.getApiUrl returns after the dialog closes.
        if (!App.getInstance().isRelease()){
            String mainUrl = "切换服务器地址\n" + ServerConfig.getApiUrl();
            switchButton.setText(mainUrl);
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //显示切换url对话框
                    Dialog dialog = new SwitchUrlDialog(activity);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            String mainUrl = "切换服务器地址\n" + ServerConfig.getApiUrl();
                            switchButton.setText(mainUrl);
                        }
                    });
                }
            });
        }else {
            switchButton.setVisibility(View.GONE);
        }
        initLoginTabs();

        mobileInput = (EditText) findViewById(R.id.et_mobile);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        loginBtn = (Button) findViewById(R.id.btn_login);
        registerText = (TextView) findViewById(R.id.tv_register);
        forgetPwdText = (TextView) findViewById(R.id.tv_forgetpwd);
        clearMobile = findViewById(R.id.iv_clear_mobile);
        clearPassword = findViewById(R.id.iv_clear_password);
        progressContainer = findViewById(R.id.progress_container);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        // With this value the close button is hidden, and onKeyDown also ignores back, so the
        // screen stays until login succeeds or a finish_me broadcast arrives.
        if (RE_LOGIN.equals(from)) {
            closeButton.setVisibility(View.GONE);
        }

        if (ONLY_LOGIN.equals(from)){
            closeButton.setVisibility(View.GONE);
            registerText.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从课程详情页进来时回传未登录结果
                if ("course_detail".equals(from)) {
                    Intent data = new Intent();
                    data.putExtra("cookies", "");
                    data.putExtra("isLogin", false);
                    // This is the same result code and not-logged-in payload that onKeyDown sends;
                    // showUserInfo sends the same code with isLogin true.
                    setResult(10001, data);
                }
                finish();
            }
        });
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearMobile.setVisibility(View.GONE);
                } else {
                    clearMobile.setVisibility(View.VISIBLE);
                }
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
                if (TextUtils.isEmpty(s.toString())) {
                    clearPassword.setVisibility(View.GONE);
                } else {
                    clearPassword.setVisibility(View.VISIBLE);
                }
            }
        });

        clearMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileInput.setText("");
            }
        });

        clearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击注册按钮
                AnalyticsTracker.instance.trackEvent(NewLoginActivity.this, "登录_注册按钮_点击");

                //打开注册界面
                NewRegisterActivity.start(NewLoginActivity.this);
            }
        });

        forgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击忘记密码
                AnalyticsTracker.instance.trackEvent(NewLoginActivity.this, "登录_忘记密码_点击");
                // Passes the current mobile text untrimmed to the reset screen.
                ResetPwdActivity.launch(NewLoginActivity.this, mobileInput.getText().toString());
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                return false;
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        findViewById(R.id.iv_qq_login).setOnClickListener(thirdPartyClickListener);
        findViewById(R.id.iv_wechat_login).setOnClickListener(thirdPartyClickListener);

        // Each time the screen is created, the shared OkHttp client's cookies are cleared when its
        // jar supports clearing, and the stored token key and value are blanked. Requests made
        // from here therefore carry no earlier session.
        CookieJar cookieJar = ApiClient.getOkHttpClient().cookieJar();
        if (cookieJar != null && cookieJar instanceof ClearableCookieJar) {
            ((ClearableCookieJar) cookieJar).clear();
        }
        SpUtil.put(this, "tokenKey", "");
        SpUtil.put(this, "tokenValue", "");

        // A phone number cached in App takes priority and is consumed by setting it to null, so it
        // prefills only once. Otherwise the stored user_mobile, or an empty string, fills both
        // mobile fields.
        String cachePhone = App.getInstance().getCachePhone();
        String userMobile = SpUtil.get(this, "user_mobile", "");
        if (cachePhone != null) {
            mobileInput.setText(cachePhone);
            quickMobileInput.setText(cachePhone);
            App.getInstance().setCachePhone(null);
        } else {
            // 如果上次有登录过一次，显示上次登录的手机号
            mobileInput.setText(userMobile);
            quickMobileInput.setText(userMobile);
        }

        // 发送验证码的控制器对象
        loginPresenter = new LoginPresenterImpl(this);
        // Both presenters are created after the listeners that use them are set, but those
        // listeners fire only on user input, which cannot arrive before onCreate returns.
        codePresenter = new SmsPresenter(new CodeSendCallback());

        // Because of the permission argument, only senders holding that permission can deliver
        // finish_me here.
        registerReceiver(finishReceiver, new IntentFilter("finish_me"), getString(R.string.permission_login_name), null);
        // LoginManager gets the same from value that this screen uses for its result handling.
        thirdPartyLogin = new LoginManager(this, from);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it out would leak the receiver after
        // the activity is gone.
        unregisterReceiver(finishReceiver);
    }

    /**
     * Reads the field pair of the visible tab, trims both values and stops with a toast at the
     * first empty one, checking the mobile first. For example, a filled mobile with a password of
     * "   " trims to empty, shows login_password and sends nothing.
     */
    private void attemptLogin() {
        if (loginMode == 0) {
            String mobile = mobileInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                App.getInstance().showToastResIcon(R.string.login_mobile, 0);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                App.getInstance().showToastResIcon(R.string.login_password, 0);
                return;
            }
            // The password pair goes to loginPresenter.saveProfile.
            loginPresenter.saveProfile(this, mobile, password);
        } else if (loginMode == 1){
            String mobile = quickMobileInput.getText().toString().trim();
            String identify = quickIdentifyInput.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                App.getInstance().showToastResIcon(R.string.login_mobile, 0);
                return;
            }

            if (TextUtils.isEmpty(identify)) {
                App.getInstance().showToastResIcon(R.string.login_identify_hint, 0);
                return;
            }

            // The code pair goes to loginPresenter.uploadAvatar instead.
            loginPresenter.uploadAvatar(activity, mobile, identify);
        }


    }

    /**
     * Back is always consumed. For RE_LOGIN and ONLY_LOGIN nothing happens; otherwise
     * course_detail callers receive the not-logged-in result and the screen finishes. Other keys
     * fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!RE_LOGIN.equals(from) && !ONLY_LOGIN.equals(from)) {
                // 从课程详情页进来时回传未登录结果
                if ("course_detail".equals(from)) {
                    Intent data = new Intent();
                    data.putExtra("cookies", "");
                    data.putExtra("isLogin", false);
                    setResult(10001, data);
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void showData(ProfileContract.ProfilePresenter presenter) {

    }


    /**
     * Shows a toast only for a non-empty message, but logs a failed login event on every call,
     * even with an empty message.
     */
    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            App.getInstance().showToastIcon(message, 0);
        }
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("登录结果", "失败");
        AnalyticsTracker.instance.trackEvent(NewLoginActivity.this, "登录_登录_点击", properties);
    }

    /**
     * Runs in a fixed order: analytics identity and success event, hiding the keyboard, saving the
     * user and its completeness flag locally, then storing cookies and taking the exit path chosen
     * by from.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("id", userInfo.getUser_id());
        properties.put("角色", userInfo.getRoleStr());
        // Empty profile strings are reported as "<null>". Graduation year is sent only when the
        // role is not 2, and otherwise reported as "<null>".
        properties.put("性别", "".equals(userInfo.getGenderStr()) ? "<null>" : userInfo.getGenderStr());
        properties.put("省份", "".equals(userInfo.getProvince()) ? "<null>" : userInfo.getProvince());
        properties.put("学校", "".equals(userInfo.getSchool()) ? "<null>" : userInfo.getSchool());
        properties.put("毕业时间", userInfo.getRole() != 2 ? userInfo.getGraduation_year() : "<null>");
        AnalyticsTracker.instance.identifyUser(this, userInfo.getUser_id(), properties);
        AnalyticsTracker.instance.login2(userInfo.getUser_id());
        HashMap<String, Object> properties1 = new HashMap<>();
        properties1.put("登录结果", "成功");
        AnalyticsTracker.instance.trackEvent(this, "登录_登录_点击", properties1);

        KeyboardUtil.hideKeyboard(passwordInput, activity);
        UserInfoDao userInfoDao = new UserInfoDao(activity);
        userInfoDao.insertOrUpdate(userInfo);
        App.getInstance().setInfoComplete(userInfo.is_complete());

        // A new PersistentCookieJar reads the cookies saved in SharedPreferences for the current
        // API URL. Their JSON list is saved under "cookies" on every exit path, and course_detail
        // callers also receive it in the result.
        CookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
        List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.parse(ServerConfig.getApiUrl()));
        // 来自课程详情页的跳转
        if ("course_detail".equals(from)) {
            Intent intent = new Intent();
            Gson gson = new Gson();
            intent.putExtra("cookies", gson.toJson(cookies));
            intent.putExtra("isLogin", true);
            setResult(10001, intent);
            Gson gson1 = new Gson();
            SpUtil.save(activity, "cookies", gson1.toJson(cookies));
            finish();
            return;
        }

        Gson gson = new Gson();
        SpUtil.save(activity, "cookies", gson.toJson(cookies));

        // 只需要登录时不跳转到角色选择界面
        if (ONLY_LOGIN.equals(from)) {
            finish();
            return;
        }

        // 新用户需要选择学习角色
        if (userInfo.getRole() == 0) {
            NewChooseRoleAty.startChooseRole(this, userInfo, 1);
            finish();
            return;
        }

        finish();
    }

    /**
     * Passing false shows the progress overlay and blanks the login button text; passing true
     * hides the overlay and restores "登录".
     */
    @Override
    public void setSaveEnabled(boolean enabled) {
        progressContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
        loginBtn.setText(enabled ? "登录" : "");
    }

    /**
     * Hands presenters the activity's lifecycle binding so their Observable chains stop with this
     * screen.
     */
    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return bindToLifecycle();
    }

    /**
     * Receives SmsPresenter's feedback. As an inner class it updates the activity's send button
     * and codeSending and uses the activity's lifecycle bindings and fragment manager.
     */
    public class CodeSendCallback implements AccountContract.AccountView {

        @Override
        public void showData(AccountContract.AccountPresenter presenter) {

        }

        @Override
        public void showError(String error) {
            // 发送验证码失败
            App.getInstance().showToastIcon(error, 0);
        }

        /**
         * At leftSeconds 45 the button reads "45秒后重发". At 0 that label is set and then at once
         * replaced by login_send_identify, and the button is re-enabled. Re-enabling happens only
         * at exactly 0.
         */
        @Override
        public void showCountdown(long leftSeconds) {
            if (leftSeconds > 0) {
                codeSending = true;
            } else {
                codeSending = false;
            }
            sendIdentifyBtn.setText(leftSeconds + "秒后重发");
            if (leftSeconds == 0) {
                sendIdentifyBtn.setEnabled(true);
                sendIdentifyBtn.setText(R.string.login_send_identify);
            }
        }

        /**
         * The button is disabled only through this method; showCountdown only re-enables it.
         */
        @Override
        public void setSendEnabled(boolean enabled) {
            sendIdentifyBtn.setEnabled(enabled);
        }

        @Override
        public void dismissDialog() {

        }

        @Override
        public <T> Observable.Transformer<T, T> bindLifecycle() {
            return bindToLifecycle();
        }

        @Override
        public FragmentManager provideFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
            // Delegates to the outer activity so callers can end a subscription at a chosen
            // ActivityEvent.
            return NewLoginActivity.this.bindUntilEvent(event);
        }

    }


    /**
     * 第三方登录按钮点击事件
     */
    private View.OnClickListener thirdPartyClickListener = new View.OnClickListener() {

        // Field initializers run at construction, before onCreate, so this listener already exists
        // when onCreate attaches it to both icons. The clicked view's id chooses QQ or WeChat.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_qq_login) {
                thirdPartyLogin.startQqLogin();
            } else if (v.getId() == R.id.iv_wechat_login) {
                thirdPartyLogin.startWechatLogin();
            }
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and closes the activities
     * above it, instead of stacking a second login screen.
     */
    public static void launch(Activity activity){
        Intent intent = new Intent(activity, NewLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.login_bottom_in,R.anim.login_bottom_slient);
    }
    /**
     * Unlike launch, this plays no slide-in animation, because a plain Context has no
     * overridePendingTransition.
     */
    public static void launchFromContext(Context context){
        Intent intent = new Intent(context, NewLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Passing "course_detail" as from makes the close, back and success paths set result code
     * 10001 for this request.
     */
    public static void launchForResult(Activity activity,String from , int requestCode){
        Intent intent = new Intent(activity, NewLoginActivity.class);
        intent.putExtra("from",from);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent,requestCode);
    }
    /**
     * Works like launch but adds a from value, which lets callers choose the RE_LOGIN or
     * ONLY_LOGIN behaviour.
     */
    public static void launchWithFrom(Activity activity,String from){
        Intent intent = new Intent(activity, NewLoginActivity.class);
        intent.putExtra("from",from);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.login_bottom_in,R.anim.login_bottom_slient);
    }
}
