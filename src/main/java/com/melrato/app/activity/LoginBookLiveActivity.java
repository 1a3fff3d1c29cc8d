/*
 * Shows a phone-number and verification-code login form and, once login succeeds, books the live
 * class identified by the launch extras, then shows a success dialog. start() packs the ad, class
 * and tracking parameters into the Intent, and onCreate() reads them back and wires one presenter
 * for sending codes and one for logging in. Each presenter talks back through an inner view class.
 * The login view's onLoginSuccess() saves the user and cookies and then calls bookLiveCourse().
 * Booking needs the class's sub-class ids from loadLiveClassInfo(), so a booking requested before
 * that data arrives is deferred through bookAfterLoad. A registered OnResultListener hears true
 * after a successful booking and false when the form is closed.
 */
package com.melrato.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.melrato.app.R;
import app.net.error.RxSchedulers;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.live.new_api.LiveClassInfo;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.database.UserInfoDao;
import com.melrato.app.function.subject.SubjectManager;
import com.melrato.app.mvp.presenter.IdentifyPresenter;
import com.melrato.app.mvp.presenter.LoginPresenter;
import app.network.ApiClient;
import com.melrato.app.network.ApiConfig;
import com.melrato.app.network.bean.BaseResponse;
import app.demo.live.LiveClassRepository;
import app.util.AnalyticsTracker;
import app.util.SpUtil;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import contract.IdentifyContract;
import contract.LoginContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

import api.BookLiveApi;

public class LoginBookLiveActivity extends BaseActivity {
    public static final int REQUEST_CODE = 20002;
    /**
     * 弹窗结果回调接口
     *
     * true 预约成功
     * false 关闭弹窗（取消）
     */
    public interface OnResultListener {
        void onResult(boolean success);
    }

    /**
     * Entered phone number and verification code; both are trimmed before validation and reused by
     * bookLiveCourse() as the booking's mobile.
     */
    private EditText mobileInput, identifyInput;
    private Button sendIdentifyButton, loginButton;
    private TextView protocolText;
    /**
     * Agreement checkbox state; starts false, so login is refused until the user taps the checkbox
     * once.
     */
    private boolean agreed;
    /**
     * Form container; hidden by showDialog() so that only the success dialog remains on screen.
     */
    private FrameLayout dialogLayout;

    //prepare Params
    private int adId;
    private String subjectType;
    private int seconds;
    private int classId;
    private String productName;
    /**
     * UTM values from the launching ad; never null after onCreate(), so the get() calls in
     * doQuickLogin() and bookLiveCourse() return null for missing keys rather than throwing.
     */
    private Map<String, String> utmParams;
    private OnResultListener listener;
    private AlertDialog successDialog;
    /**
     * Set by loadLiveClassInfo(); stays null when classId is not positive or the request has not
     * yet delivered.
     */
    private LiveClassInfo liveClassInfo;

    private IdentifyPresenter identifyPresenter;
    private LoginPresenter loginPresenter;
    private boolean dialogShown = false;
    /**
     * Set when a booking is requested before liveClassInfo arrives; cleared by loadLiveClassInfo()
     * just before it runs the pending booking.
     */
    private boolean bookAfterLoad = false;

    @Override
    public void onSetup() {

    }

    /**
     * Binds the form widgets and their click handlers; must run after setContentView() and after
     * the presenters exist, because the handlers call into them.
     */
    public void initViews() {
        dialogLayout = (FrameLayout) findViewById(R.id.fl_dialog);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        identifyInput = (EditText) findViewById(R.id.et_identify);
        loginButton = (Button) findViewById(R.id.btn_login);
        sendIdentifyButton = (Button) findViewById(R.id.btn_send_identify);
        protocolText = (TextView) findViewById(R.id.tv_protocol);
        setAgreementText(this, protocolText);

        //预约成功弹窗
        successDialog = createSuccessDialog();

        loginButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Map<String, Object> extras = new HashMap<String, Object>();
                    // The analytics event fires on every tap, before doQuickLogin() validates
                    // anything, so it also counts taps that are rejected.
                    extras.put("DaKeID", classId);
                    extras.put("XueKe", SubjectManager.create().getName());
                    AnalyticsTracker.INSTANCE.track("LoginGiftPopClick", extras);
                    doQuickLogin();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }
        );

        View view = findViewById(R.id.iv_close);
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Reports a cancel (false) before finishing, so the caller learns the form was
                    // closed without booking.
                    if (null != listener) {
                        listener.onResult(false);
                    }
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }
        );

        sendIdentifyButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    String mobile = mobileInput.getText().toString().trim();
                    // A code is requested only when the presenter accepts the number, under the
                    // same "quick-login" scene that doQuickLogin() passes to the login call.
                    if (identifyPresenter.checkMobile(mobile)) {
                        identifyPresenter.sendIdentifyCode(v.getContext(), mobile, "quick-login", null, "", "", "", "");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            }
        );

        ImageView checkBox = (ImageView) findViewById(R.id.checkBox);
        checkBox.setOnClickListener(
            view1 -> toggleCheckBox(checkBox, view1)
        );
    }

    /**
     * Presenter-facing view for the code-sending flow; the presenter drives the resend button's
     * text and enabled state through it.
     */
    public class IdentifyViewImpl implements IdentifyContract.IdentifyContractView {

        private IdentifyViewImpl() {
        }

        @Override
        public void onCodeSent() {

        }

        @Override
        public FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public void showCountdown(long secondsLeft) {
            // Counts down on the button, e.g. 30 shows "30秒后重发"; at 0 the button is re-enabled and
            // its original label restored.
            sendIdentifyButton.setText(secondsLeft + "秒后重发");
            if (secondsLeft == 0) {
                sendIdentifyButton.setEnabled(true);
                sendIdentifyButton.setText(R.string.login_send_identify);
            }
        }

        @Override
        public <T> Observable.Transformer<T, T> composeTransformer() {
            return LoginBookLiveActivity.this.bindToLifecycle();
        }

        @Override
        public <T> LifecycleTransformer<T> bindLifecycle(@NonNull ActivityEvent lifecycle) {
            return LoginBookLiveActivity.this.bindUntilEvent(lifecycle);
        }

        @Override
        public void setSendButtonEnabled(boolean enabled) {
            sendIdentifyButton.setEnabled(enabled);
        }

        @Override
        public void showToast(String message) {
            App.getInstance().showToastWithDuration(message, Toast.LENGTH_SHORT);
        }


        @Override
        public void attachView(IdentifyContract.IdentifyEventListener listener) {
        }
    }

    /**
     * Presenter-facing view for the login flow; the presenter toggles the login button through it
     * and reports success here.
     */
    public class LoginViewImpl implements LoginContract.LoginContractView {

        private LoginViewImpl() {
        }

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("id", userInfo.getUser_id());
            extras.put("角色", userInfo.getRoleStr());
            // Empty profile strings are reported as the literal "<null>" marker rather than as
            // blanks.
            extras.put("性别", "".equals(userInfo.getGenderStr()) ? "<null>" : userInfo.getGenderStr());
            extras.put("省份", "".equals(userInfo.getProvince()) ? "<null>" : userInfo.getProvince());
            extras.put("学校", "".equals(userInfo.getSchool()) ? "<null>" : userInfo.getSchool());
            //角色为2时不上报毕业时间
            extras.put("毕业时间", userInfo.getRole() == 2 ? "<null>" : userInfo.getGraduation_year());

            AnalyticsTracker.INSTANCE.setUserProfile(LoginBookLiveActivity.this, userInfo.getUser_id(), extras);
            AnalyticsTracker.INSTANCE.login(userInfo.getUser_id());

            //执行登入成功后的动作
            new UserInfoDao(LoginBookLiveActivity.this.context).save(userInfo);
            // Persists the user and profile-complete flag, then posts the event, before cookies
            // are copied and the booking starts.
            App.getInstance().setProfileComplete(userInfo.is_complete());
            EventBus.getDefault().post(new Event<>(10021));
            // Reads the session cookies stored for the API base URL and saves them as a JSON array
            // under the "cookies" preference key.
            List<Cookie> cookies = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()))
                .loadForRequest(HttpUrl.parse(ApiConfig.getBaseUrl()));
            SpUtil.putString(LoginBookLiveActivity.this.context, "cookies", new Gson().toJson(cookies));

            //验证码登录成功后进行预约
            bookLiveCourse();
        }

        @Override
        public void showToast(String message) {
            App.getInstance().showToast(message);
        }

        @Override
        public void setLoginButtonEnabled(boolean enabled) {
            loginButton.setEnabled(enabled);
        }

        @Override
        public void attachView(LoginContract.LoginEventListener listener) {

        }

        @Override
        public <T> Observable.Transformer<T, T> composeTransformer() {
            return LoginBookLiveActivity.this.bindToLifecycle();
        }

        @Override
        public <T> LifecycleTransformer<T> bindLifecycle(@NonNull ActivityEvent lifecycle) {
            return LoginBookLiveActivity.this.bindUntilEvent(lifecycle);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        this.adId = intent.getIntExtra("adId", 0);
        this.subjectType = intent.getStringExtra("subjectType");
        // Missing extras fall back to 0 for adId and classId and -1 for seconds; a classId of 0
        // skips loading class info entirely.
        this.seconds = intent.getIntExtra("seconds", -1);
        this.classId = intent.getIntExtra("classId", 0);
        this.productName = intent.getStringExtra("productName");
        // The extra may be absent, for example when start() got a null map, so the null case is
        // replaced with an empty map below.
        this.utmParams = (Map<String, String>) intent.getSerializableExtra("adUtmConfig");
        if (utmParams == null) {
            utmParams = new HashMap<>();
        }

        // Presenters are created before initViews(), whose click handlers call them.
        identifyPresenter = new IdentifyPresenter(new IdentifyViewImpl());
        loginPresenter = new LoginPresenter(new LoginViewImpl());

        setContentView(R.layout.activity_login_book_live);
        initViews();
        loadLiveClassInfo();
    }

    /**
     * Builds the dialog from the app's current context and assigns successDialog itself, so the
     * close lambda can reach the instance; closing dismisses the dialog and finishes the activity.
     */
    private AlertDialog createSuccessDialog() {
        View view = LayoutInflater.from(App.getInstance().currentContext).inflate(R.layout.dialog_login_book_live_success, null);
        view.findViewById(R.id.iv_close).
            setOnClickListener(v -> {
                if (successDialog != null) {
                    successDialog.dismiss();
                    LoginBookLiveActivity.this.finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        AlertDialog.Builder builder = new AlertDialog.Builder(App.getInstance().currentContext, R.style.TransDialog)
            .setView(view);

        successDialog = builder.create();
        return successDialog;
    }

    /**
     * Fetches the class details only for a positive classId; otherwise nothing is requested and
     * liveClassInfo stays null.
     */
    private void loadLiveClassInfo() {
        if (classId > 0) {
            LiveClassRepository.create().getLiveClassInfo(classId + "")
                .compose(bindToLifecycle())
                .compose(RxSchedulers.create())
                .subscribe(new ZXSubscriber<LiveClassInfo>() {
                    @Override
                    public void onNext(LiveClassInfo liveClassInfo) {
                        super.onNext(liveClassInfo);
                        // Stored for getSubclassIds(). A booking requested before it arrived runs
                        // now.
                        LoginBookLiveActivity.this.liveClassInfo = liveClassInfo;
                        // If the response is null, bookAfterLoad stays set and the booking remains
                        // pending.
                        if (bookAfterLoad && liveClassInfo != null) {
                            bookAfterLoad = false;
                            bookLiveCourse();
                        }
                    }
                });
        }
    }

    /**
     * With class info missing but a positive classId, it defers: it marks the booking pending,
     * issues a fresh class-info request and returns, and loadLiveClassInfo() calls back here once
     * data arrives. With a non-positive classId it books immediately.
     */
    private void bookLiveCourse() {
        if (liveClassInfo == null && classId > 0) {
            bookAfterLoad = true;
            loadLiveClassInfo();
            return;
        }
        String mobile = mobileInput.getText().toString().trim();
        String source = utmParams.get("utm_source");
        String campaign = utmParams.get("utm_campaign");
        String content = utmParams.get("utm_content");
        String medium = utmParams.get("utm_medium");

        List<Integer> subClassIds = getSubclassIds();
        // Serialized as a JSON array, e.g. sub-classes 101 and 102 give "[101,102]". If classId
        // was not positive, this is "[]".
        String classIds = new Gson().toJson(subClassIds);
        // The four UTM values travel as one JSON object string, e.g.
        // {"utm_source":"ad","utm_medium":"feed",...}.
        Map<String, String> trackMap = new HashMap<>();
        trackMap.put("utm_source", source);
        trackMap.put("utm_campaign", campaign);
        trackMap.put("utm_content", content);
        trackMap.put("utm_medium", medium);
        String trackNames = new Gson().toJson(trackMap);

        // Books with the sub-class id array, the entered mobile, two constant 1 flags and the
        // tracking JSON; the request is tied to the activity lifecycle.
        ApiClient.getInstance().create(BookLiveApi.class)
            .bookLive(classIds, mobile, 1, 1, trackNames)
            .compose(bindToLifecycle())
            .compose(RxSchedulers.create())
            .subscribe(new ZXSubscriber<BaseResponse>(this) {
                @Override
                public void onNext(BaseResponse baseResponse) {
                    super.onNext(baseResponse);
                    // A response code of 1 counts as booked: the listener hears true and the
                    // success dialog opens. Any other code only shows the server message and
                    // leaves the form open.
                    if (baseResponse == null) return;
                    if (baseResponse.getCode() == 1) {
                        if (null != listener) {
                            listener.onResult(true);
                        }
                        showDialog();
                    } else {
                        App.getInstance().showToast(baseResponse.getMsg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Validation order is agreement, then phone number, then a non-empty code; the first failure
     * returns without any request.
     */
    private void doQuickLogin() {
        if (!agreed) {
            App.getInstance().showToast("请勾选《用户协议》和《隐私政策》");
            return;
        }

        String mobile = mobileInput.getText().toString().trim();
        String identifyCode = identifyInput.getText().toString().trim();

        String source = utmParams.get("utm_source");
        String campaign = utmParams.get("utm_campaign");
        String content = utmParams.get("utm_content");
        String medium = utmParams.get("utm_medium");

        if (!identifyPresenter.checkMobile(mobile)) {
            return;
        }
        if (TextUtils.isEmpty(identifyCode)) {
            App.getInstance().showToast("请输入验证码");
            return;
        }

        // Disabled before the request so repeated taps cannot start a second login; the presenter
        // can re-enable it through setLoginButtonEnabled().
        loginButton.setEnabled(false);
        //进行一键登陆
        loginPresenter.loginByIdentifyCode(LoginBookLiveActivity.this, mobile, identifyCode, 1, "quick-login", "示例平台", "快捷注册", "登录领福利弹窗", "验证码登录", source, campaign, content, medium);
    }

    @SensorsDataInstrumented
    private void toggleCheckBox(ImageView checkBox, View v) {
        agreed = !agreed;
        checkBox.setImageResource(agreed ? R.drawable.icon_selected : R.drawable.icon_unselected);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Base for the two agreement links. Its private constructor is still reachable by the
     * anonymous subclasses in setAgreementText(), since they sit in the same outer class.
     */
    public static class AgreementSpan extends ClickableSpan {

        private AgreementSpan() {
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(@NonNull View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.WHITE);
        }
    }


    /**
     * Turns the agreement sentence into two tappable links, each opening its page in
     * BrowerActivity.
     */
    public static void setAgreementText(Context context, TextView protocolText) {
        SpannableString agreementText = new SpannableString("已阅读并同意" + "《用户协议》" + "和" + "《隐私政策》");

        agreementText.setSpan(new AgreementSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BrowerActivity.launch(context, "https://site.example/terms/agreement/201806/");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setSpan(new AgreementSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BrowerActivity.launch(context, "https://site.example/terms/privacy/201806/");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(agreementText);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The dismiss listener is attached after show(), and any dismissal finishes the activity, so
     * the flow ends once the success dialog goes away.
     */
    private void showDialog() {
        dialogLayout.setVisibility(View.GONE);
        successDialog.show();
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LoginBookLiveActivity.this.finish();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context. utmParams must
     * be Serializable, as HashMap is, or the cast throws; a null map is allowed.
     */
    public static void start(Context context, int adId, String subjectType, String productName, int seconds, int classId, Map<String, String> utmParams) {
        Intent intent = new Intent(context, LoginBookLiveActivity.class);
        intent.putExtra("adId", adId);
        intent.putExtra("subjectType", subjectType);
        intent.putExtra("seconds", seconds);
        intent.putExtra("productName", productName);
        intent.putExtra("classId", classId);
        intent.putExtra("adUtmConfig", (Serializable) utmParams);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the sub-class ids in the order the class info lists them, e.g. sub-classes 101 and
     * 102 give [101, 102]. With no class info or no sub-classes it returns an immutable empty
     * list.
     */
    public List<Integer> getSubclassIds() {
        if (liveClassInfo == null || liveClassInfo.getSubclass().isEmpty()) {
            return Collections.emptyList();
        }
        List<Integer> subclassIds = new ArrayList<>();
        for (LiveSubClassLight subClass : liveClassInfo.getSubclass()) {
            subclassIds.add(subClass.getSubclass_id());
        }

        return subclassIds;
    }

    /**
     * The listener is consulted only at the moment of booking success or close, so it must be set
     * before either happens to be notified.
     */
    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }
}
