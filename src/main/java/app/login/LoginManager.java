/*
 * Drives third-party sign-in for one BaseActivity, by QQ or WeChat, through the passport server
 * and then on to the main screen. QQ login gets its result through the QqLoginHelper callback.
 * WeChat login registers this object on the default EventBus and waits for an event with code
 * 10010 that carries the WeChat result. Either credential is posted to the server: code 1 stores
 * the token, and code 40000 opens a bind dialog that checks a mobile number and code, then logs in
 * directly or opens a registration screen whose result returns through onActivityResult. After a
 * token is saved, the user info request stores profile fields, reports analytics and finishes the
 * activity, while each failure goes through onLoginError, which resets the dialogs and may show a
 * toast.
 */
package app.login;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.login.PerfectInfoTipActivity;
import com.melrato.app.activity.login.SimpleRegisterAty;
import com.melrato.app.activity.login.WechatLoginHandle;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.auth.CheckUserResponse;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.login.QQLoginResponse;
import com.melrato.app.bean.user.QuickLoginResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.dialog.CommonIdentifyDialog;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import app.api.LoginApi;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.util.ActivityUtil;
import app.util.AnalyticsTracker;
import app.util.SpUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 第三方登录管理类
 */

public class LoginManager {

    /**
     * Request code for the registration screen started from checkUserExist; onActivityResult
     * matches it together with result code -12 before resuming the login.
     */
    public static final int REQUEST_CODE_BIND = 37;
    private BaseActivity activity;
    private QqLoginHelper qqHelper;
    private WechatLoginHandle wechatHandle;

    /**
     * Spinner shown by loginWithQq and loginWithWechat; within this class only onLoginError
     * dismisses it, and on success the activity is finished instead.
     */
    private ZXProgressDialog progressDialog;

    /**
     * These three are set together, only after a successful user check, so that onActivityResult
     * can call quickLogin once registration returns; pendingOpenId holds the entered mobile,
     * pendingAccessToken the entered code, and pendingUnionId the QQ unionId or the WeChat data
     * string.
     */
    private String pendingOpenId;
    private String pendingAccessToken;
    private String pendingUnionId;
    /**
     * Kept so later responses can clear its confirm loading state; showBindDialog replaces it each
     * time it opens a dialog.
     */
    private CommonIdentifyDialog bindDialog;
    /**
     * When this is "only_login", a completed login just finishes the activity, with no navigation
     * and no analytics.
     */
    private String pageKey = "";

    /**
     * 初始化登录管理类
     * @param activity 上下文
     */
    public LoginManager(BaseActivity activity, String pageKey) {
        // The QQ helper, the WeChat handle and the spinner are each built once per manager, bound
        // to the given activity.
        this.activity = activity;
        qqHelper = new QqLoginHelper(activity);
        wechatHandle = new WechatLoginHandle(activity);
        progressDialog = new ZXProgressDialog(activity);
        progressDialog.setCancelable(true);

        this.pageKey = pageKey;
    }

    public void startWechatLogin() {
        // Unregistering first keeps a single subscription if login is started twice, because
        // EventBus throws when an already registered subscriber registers again.
        unregisterEventBus(this);
        registerEventBus(this);
        wechatHandle.login();
    }

    /**
     * 进行 QQ 登录
     */
    public void startQqLogin() {
        // The nickname is read from the QQ user info JSON; if the field is missing or the JSON is
        // malformed, the exception is only printed and no server request is made.
        qqHelper.login(new QqLoginHelper.LoginCallback() {
            @Override
            public void onLoginComplete(String unionId, String userInfo) {
                try {
                    JSONObject json = new JSONObject(userInfo);
                    String name = json.getString("nickname");
                    loginWithQq(unionId, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns without a request if the activity is gone. Otherwise it shows the spinner and posts
     * the unionId and nickname. Response code 1 saves the token, 40000 opens the bind dialog for
     * this unionId, and any other code shows the server message.
     */
    private void loginWithQq(String unionId, String name) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog.show();
        ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .qqLogin(unionId, name)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QQLoginResponse>(activity) {
                    @Override
                    public void onNext(QQLoginResponse qqLoginResponse) {
                        super.onNext(qqLoginResponse);
                        if (qqLoginResponse == null) {
                            onLoginError(1, "操作失败，无返回内容");
                            return;
                        }
                        if (qqLoginResponse.getCode() == 1) {
                            saveLogin(qqLoginResponse.data.tokenKey,
                                            qqLoginResponse.data.tokenValue);
                        } else if (qqLoginResponse.getCode() == 40000) {
                            //弹出账号绑定对话框
                            showBindDialog("qq", unionId, name);
                        } else {
                            onLoginError(1, qqLoginResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An empty message makes onLoginError reset the dialogs without a toast,
                        // so a network failure here gives no text to the user.
                        onLoginError(1, "");
                    }
                });
    }

    public WechatLoginHandle getWechatHandle() {
        return wechatHandle;
    }

    /**
     * 从微信返回时，结果事件已经送达；仍在等待说明没有结果（例如未安装微信），结束这次微信登录
     */
    public void onResume() {
        // Still being registered means startWechatLogin is waiting with no result; once an event
        // has arrived, onLoginEvent has already unregistered and this does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            unregisterEventBus(this);
            wechatHandle.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(Event<String> event) {
        // Only code 10010 is handled. The subscription and the WeChat handle are released first,
        // so one result is consumed once. "cancel", "deny" and "other" then end the attempt
        // silently, and any other data string is sent to the server as the WeChat credential.
        if (event.getCode() == 10010) {
            unregisterEventBus(this);
            wechatHandle.release();
            if ("cancel".equals(event.getData()) ||
                    "deny".equals(event.getData()) ||
                    "other".equals(event.getData())) {
                return;
            }
            loginWithWechat(event.getData());
        }
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the QQ SDK first, whatever the request code, so the QQ
        // login listener can pick out its own.
        qqHelper.onActivityResult(requestCode, resultCode, data);
        // Result -12 from the registration screen carries the chosen role and name; login resumes
        // only if checkUserExist stored all three pending values, and otherwise the result is
        // dropped.
        if (requestCode == REQUEST_CODE_BIND
                && resultCode == -12) {
            String role = data.getStringExtra("role");
            String name = data.getStringExtra("name");

            if (!TextUtils.isEmpty(pendingOpenId) && !TextUtils.isEmpty(pendingAccessToken)
                    && !TextUtils.isEmpty(pendingUnionId)) {
                quickLogin(pendingOpenId, pendingAccessToken, pendingUnionId, role, name);
            }
        }
    }


    /**
     * Same flow as loginWithQq, but the credential is the data string from the WeChat event, and
     * the bind dialog gets that string as its unionId with the nickname taken from the response.
     */
    private void loginWithWechat(String data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog.show();
        ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .wxLogin(data)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QQLoginResponse>(activity) {
                    @Override
                    public void onNext(QQLoginResponse qqLoginResponse) {
                        super.onNext(qqLoginResponse);
                        if (qqLoginResponse == null) {
                            onLoginError(1, "操作失败，无返回内容");
                            return;
                        }
                        if (qqLoginResponse.getCode() == 1) {
                            saveLogin(qqLoginResponse.data.tokenKey,
                                    qqLoginResponse.data.tokenValue);
                        } else if (qqLoginResponse.getCode() == 40000) {
                            //弹出账号绑定对话框
                            showBindDialog("wechat", data, qqLoginResponse.nickname);
                        } else {
                            onLoginError(1, qqLoginResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        onLoginError(1, "");
                    }
                });
    }

    /**
     * Called from the bind dialog's confirm listener with the entered mobile and code, and with
     * the unionId and nickname captured when the dialog opened; like the other requests it reports
     * failures through onLoginError.
     */
    private void checkUserExist(final String mobile, final String code, final String unionId, final String nickname) {
        ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .checkUser(mobile, code)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CheckUserResponse>(activity) {
                    @Override
                    public void onNext(CheckUserResponse checkUserResponse) {
                        super.onNext(checkUserResponse);
                        if (checkUserResponse == null) {
                            onLoginError(1, "操作失败，无返回内容");
                            return;
                        }
                        // On code 1 the values are kept for a later registration result. An
                        // existing account is bound at once with no role or name; otherwise the
                        // registration screen opens with the nickname, and its result returns as
                        // REQUEST_CODE_BIND.
                        if (checkUserResponse.getCode() == 1) {
                            pendingOpenId = mobile;
                            pendingAccessToken = code;
                            pendingUnionId = unionId;
                            if (checkUserResponse.exist) {
                                quickLogin(mobile, code, unionId, null, null);
                            } else {
                                //进入注册界面，完成登录
                                if (bindDialog != null) {
                                    // Cleared here because opening the registration screen goes
                                    // through no onLoginError, which would otherwise reset the
                                    // confirm button.
                                    bindDialog.setConfirmLoading(false);
                                }
                                SimpleRegisterAty.startForResult(activity, nickname, REQUEST_CODE_BIND);
                            }
                        } else {
                            onLoginError(1, checkUserResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        onLoginError(1, "");
                    }
                });
    }

    /**
     * 快速登录
     */
    private void quickLogin(String type, String accessToken, String nickname, String role, String name) {
        // Both callers pass mobile, code and unionId, in that order, as the first three arguments,
        // whatever the parameter names say. role and name are null when the account already
        // existed and come from the registration result otherwise. Code 1 saves the token the same
        // way as the direct logins.
        ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .bindAccount(type, accessToken, nickname,
                        null, role, name, null, null)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuickLoginResponse>(activity) {
                    @Override
                    public void onNext(QuickLoginResponse quickLoginResponse) {
                        super.onNext(quickLoginResponse);
                        if (quickLoginResponse == null) {
                            onLoginError(1, "操作失败，无返回内容");
                            return;
                        }
                        if (quickLoginResponse.getCode() == 1) {
                            saveLogin(quickLoginResponse.data.tokenKey,
                                    quickLoginResponse.data.tokenValue);
                        } else {
                            onLoginError(1, quickLoginResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        onLoginError(1, "");
                    }
                });
    }

    /**
     * Both branches build the same dialog; its confirm listener hands the entered mobile and code,
     * plus the captured unionId and nickname, to checkUserExist. A type other than "qq" or
     * "wechat" shows nothing and leaves bindDialog unchanged.
     */
    private void showBindDialog(final String type, final @Nullable String unionId, final @Nullable String nickname) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (type.equals("qq")) {
            bindDialog = CommonIdentifyDialog.newInstance();
            bindDialog.setActivity(activity);
            bindDialog.setDialogData("账号绑定", "bind-auth", null, "0");
            bindDialog.setConfirmListener((mobile, code) -> checkUserExist(mobile, code, unionId, nickname));
            bindDialog.showDialog(activity.getSupportFragmentManager());
        } else if (type.equals("wechat")) {
            bindDialog = CommonIdentifyDialog.newInstance();
            bindDialog.setActivity(activity);
            bindDialog.setDialogData("账号绑定", "bind-auth", null, "0");
            bindDialog.setConfirmListener((mobile, code) -> checkUserExist(mobile, code, unionId, nickname));
            bindDialog.showDialog(activity.getSupportFragmentManager());
        }
    }

    /**
     * 保存登录结果并获取用户信息
     */
    private void saveLogin(String key, String value) {
        // The login flag and token pair are written first; then the cookies already persisted for
        // the API host are saved as JSON under "cookies", and the user info request follows.
        SpUtil.putBoolean(activity, PrefKeys.KEY_IS_LOGIN, true);
        SpUtil.putString(activity, "tokenKey", key);
        SpUtil.putString(activity, "tokenValue", value);

        // A new jar reads the cookies persisted in shared preferences, and loadForRequest keeps
        // only those that match the API URL.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
        List<Cookie> list = cookieJar.loadForRequest(HttpUrl.parse(ServerConfig.getApiUrl()));

        SpUtil.saveString(activity, "cookies", new Gson().toJson(list));

        fetchUserInfo();
    }

    /**
     * 获取用户信息，然后进行主页跳转
     */
    private void fetchUserInfo() {
        // Unlike the login calls, this request uses ApiClient.getRetrofit() rather than a Retrofit
        // built for the passport URL.
        ApiClient.getRetrofit().create(UserApi.class).getUserInfo()
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>(activity) {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        if (userInfo == null) {
                            onLoginError(1, "操作失败，无返回内容");
                            return;
                        }
                        if (userInfo.getCode() == 1) {
                            SpUtil.putString(activity, "user_mobile", userInfo.getMobile());
                            SpUtil.putString(activity, "user_id", userInfo.getUser_id());

                            // The completeness flag is stored before the "only_login" check, so it
                            // is set even when the activity just finishes.
                            App.getInstance().setInfoComplete(userInfo.is_complete());

                            if ("only_login".equals(pageKey)) {
                                activity.finish();
                                return;
                            }

                            //未完善信息时，跳转到个人资料完善提示页面
                            if (!userInfo.is_complete()) {
                                Intent mainIntent = new Intent(activity, MainActivity.class);
                                Intent personalInfoIntent = PerfectInfoTipActivity.createWelcomeIntent(activity, userInfo);
                                ActivityUtil.startActivities(activity, mainIntent, personalInfoIntent);
                            } else {
                                MainActivity.launchMain(activity);
                            }
                            // Empty profile strings are sent as "<null>"; the graduation year is
                            // sent for any role other than 2, and "<null>" for role 2.
                            HashMap<String, Object> userMap = new HashMap<>();
                            userMap.put("id", userInfo.getUser_id());
                            userMap.put("角色", userInfo.getRoleStr());
                            userMap.put("性别", "".equals(userInfo.getGenderStr()) ? "<null>" : userInfo.getGenderStr());
                            userMap.put("省份", "".equals(userInfo.getProvince()) ? "<null>" : userInfo.getProvince());
                            userMap.put("学校", "".equals(userInfo.getSchool()) ? "<null>" : userInfo.getSchool());
                            userMap.put("毕业时间", userInfo.getRole() != 2 ? userInfo.getGraduation_year() : "<null>");
                            AnalyticsTracker.instance.identifyUser(activity, userInfo.getUser_id(), userMap);
                            AnalyticsTracker.instance.login2(userInfo.getUser_id());
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("登录结果", "成功");
                            AnalyticsTracker.instance.trackEvent(activity, "登录_第三方登录_点击", params);
                            // Finishing after the analytics calls ends the login screen on
                            // success; the spinner is not dismissed on this path.
                            activity.finish();
                        } else {
                            onLoginError(1, userInfo.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        onLoginError(1, "");
                    }
                });
    }

    /**
     * 登录失败，提示错误信息
     */
    private void onLoginError(int code, String msg) {
        // Every failure path ends here. It re-enables the bind dialog's confirm button and
        // dismisses the spinner if it is showing, and it shows a toast only for a non-empty
        // message, which is why callers pass "" for network errors.
        if (bindDialog != null) {
            bindDialog.setConfirmLoading(false);
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!TextUtils.isEmpty(msg)) {
            App.getInstance().showToast(msg);
        }
    }

    private void unregisterEventBus(Object obj) {
        EventBus.getDefault().unregister(obj);
    }

    private void registerEventBus(Object obj) {
        EventBus.getDefault().register(obj);
    }


}
