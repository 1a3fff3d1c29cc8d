/*
 * Application object that the rest of the app reaches through the static getInstance, set in the
 * constructor. onCreate initialises FileDownloader and FlutterBoost, routing Flutter page requests
 * to PageRouter, and installs lifecycle callbacks that keep currentContext on the latest created
 * or resumed Activity. Login flag, tokens, mobile number and profile-complete flag live in SpUtil
 * storage, the user record comes from UserInfoDao on each call, and live-page and player flags are
 * plain in-memory fields. Network listeners sit in a list that notifyNetChange walks, and every
 * toast variant ends in showToast, which hops to the main thread when needed.
 */
package com.melrato.app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.Platform;
import com.idlefish.flutterboost.interfaces.INativeRouter;
import com.liulishuo.filedownloader.FileDownloader;
import com.melrato.app.bean.NetType;
import com.melrato.app.bean.live.Expression;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.database.UserInfoDao;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.EmotionConfig;
import app.config.PrefKeys;
import app.main.core.net.NetChangeListener;
import app.network.ServerConfig;
import app.router.PageRouter;
import app.util.SpUtil;

/**
 * 应用入口（由 SophixStubApplication 通过 @SophixEntry 创建）：登录状态、用户信息、网络变化通知与提示。
 */
public class App extends LitePalApplication {

    /**
     * Assigned in the constructor, so getInstance works even before onCreate.
     */
    private static App instance;

    /**
     * MainActivity 创建时置为 true，退出时置为 false。
     */
    public static boolean isInitDone;

    /**
     * 当前显示的 Activity（没有时为应用本身）。
     */
    public Context currentContext;

    /**
     * Posts toasts to the main thread when showToast is called from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A plain ArrayList with no locking; notifyNetChange iterates over a copy of it.
     */
    private final List<NetChangeListener> netChangeListeners = new ArrayList<>();
    /**
     * Parsed lazily from EmotionConfig.EXPRESSION_JSON on the first getExpressionConfig and then
     * reused.
     */
    private Expression expressionConfig;
    private String cachePhone;
    private String loginSourceTag = "";
    private boolean padLiveMode;
    private boolean fullscreen;
    private int quark;

    public App() {
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until an Activity is created, currentContext is the Application itself.
        currentContext = this;
        FileDownloader.setup(this);
        // Flutter 页面要打开的页面（原生页面或 Flutter 页面）交给 PageRouter，结果经 FlutterBoostActivity.onActivityResult 回到 Flutter
        INativeRouter router = new INativeRouter() {
            @Override
            public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {
                // exts is ignored; url, urlParams and requestCode go to PageRouter.routeForResult.
                PageRouter.routeForResult(context, url, urlParams, requestCode);
            }
        };
        Platform platform = new FlutterBoost.ConfigBuilder(this, router).build();
        FlutterBoost.instance().init(platform);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both created and resumed callbacks update currentContext, so it follows the
                // Activity in front.
                currentContext = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentContext = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Reset only when the destroyed Activity is still the current one; if another
                // Activity was resumed meanwhile, that one stays current.
                if (currentContext == activity) {
                    currentContext = App.this;
                }
            }
        });
    }

    // ---------------- 构建类型 ----------------

    /**
     * 调试包（manifest 中 debuggable）之外都是正式包，正式包只使用固定的服务器地址。
     */
    public boolean isRelease() {
        // A build whose ApplicationInfo flags lack FLAG_DEBUGGABLE counts as release; with the bit
        // set, isRelease is false and isDevBuild true.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public boolean isDevBuild() {
        return !isRelease();
    }

    /**
     * 只有 Google Play 渠道包跳过应用内更新；本包不是该渠道。
     */
    public boolean isGoogleChannel() {
        // Hard-coded false, so isGooglePlayBuild is false too.
        return false;
    }

    public boolean isGooglePlayBuild() {
        return isGoogleChannel();
    }

    // ---------------- 登录与用户 ----------------

    public boolean isRememberLogin() {
        // Login state is only this stored flag, defaulting to false; isLogin and isLoggedIn return
        // the same value.
        return SpUtil.getBoolean(this, PrefKeys.KEY_IS_LOGIN, false);
    }

    public boolean isLogin() {
        return isRememberLogin();
    }

    public boolean isLoggedIn() {
        return isRememberLogin();
    }

    public void setLogin(boolean login) {
        SpUtil.putBoolean(this, PrefKeys.KEY_IS_LOGIN, login);
    }

    /**
     * 登录失效：清除登录状态与 token，下次请求以未登录身份进行。
     */
    public void clearUserSession() {
        setLogin(false);
        // Tokens are overwritten with empty strings rather than removed.
        SpUtil.putString(this, "tokenKey", "");
        SpUtil.putString(this, "tokenValue", "");
    }

    /**
     * 当前登录用户（登录时存入数据库），未登录时为 null。
     */
    public UserInfo getUserInfo() {
        String userId = SpUtil.getString(this, "user_id", "");
        // Null when the login flag is off or no user_id is stored; otherwise a new UserInfoDao
        // looks the user up on every call, with nothing cached here.
        if (!isRememberLogin() || TextUtils.isEmpty(userId)) {
            return null;
        }
        return new UserInfoDao(this).findByUserId(userId);
    }

    /**
     * 1管理员 2老师 3学生 4家长，未登录或未选择时为 0。
     */
    public int getRole() {
        UserInfo userInfo = getUserInfo();
        // A missing user record gives role 0, the same as not logged in.
        return userInfo == null ? 0 : userInfo.getRole();
    }

    public boolean isTeacher() {
        return getRole() == 2;
    }

    public String getRealName() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? "" : userInfo.getReal_name();
    }

    public String getUserMobile() {
        return SpUtil.getString(this, "user_mobile", "");
    }

    public String getMobile() {
        return getUserMobile();
    }

    /**
     * 更换手机号后记下新号码，下一次打开登录页时填入。
     */
    public void saveMobile(String mobile) {
        SpUtil.putString(this, "user_mobile", mobile);
        // Stored for later sessions and also kept in memory for getCachePhone.
        cachePhone = mobile;
    }

    public String getCachePhone() {
        // In-memory only: null after a process restart until saveMobile or setCachePhone runs.
        return cachePhone;
    }

    public void setCachePhone(String phone) {
        cachePhone = phone;
    }

    /**
     * 个人信息是否已完善（用户信息的 is_complete）。
     */
    public boolean isInfoComplete() {
        // setInfoComplete, setUserInfoComplete and setProfileComplete all write this same key.
        return SpUtil.getBoolean(this, "is_complete", false);
    }

    public void setInfoComplete(boolean complete) {
        SpUtil.putBoolean(this, "is_complete", complete);
    }

    public void setUserInfoComplete(boolean complete) {
        setInfoComplete(complete);
    }

    public void setProfileComplete(boolean complete) {
        setInfoComplete(complete);
    }

    /**
     * 用户同意隐私协议后记下同意。
     */
    public void onPrivacyAgreed() {
        SpUtil.putBoolean(this, PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
    }

    public void setQuark(int quark) {
        this.quark = quark;
    }

    public String loginSourceTag() {
        return loginSourceTag;
    }

    public void setLoginSourceTag(String tag) {
        // null is stored as an empty string so loginSourceTag never returns null.
        loginSourceTag = tag == null ? "" : tag;
    }

    // ---------------- 服务器地址 ----------------

    /**
     * 网页站点地址（分享链接等以此为前缀）。
     */
    public String getWebBaseUrl() {
        return ServerConfig.getWwwUrl();
    }

    public String getBaseUrl() {
        return getWebBaseUrl();
    }

    // ---------------- 直播页状态 ----------------

    /**
     * 平板直播间打开期间为 true。
     */
    public boolean isPadLiveMode() {
        return padLiveMode;
    }

    public void setLivePageActive(boolean active) {
        // setLivePageActive and setLiveMode both write the same padLiveMode flag.
        padLiveMode = active;
    }

    public void setLiveMode(boolean active) {
        padLiveMode = active;
    }

    /**
     * 播放器全屏状态，下一个播放控制器沿用。
     */
    public boolean isPlayerFullscreen() {
        return fullscreen;
    }

    public void setPlayerFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public Expression getExpressionConfig() {
        // Not synchronized: two threads calling at once may each parse the JSON, and the last
        // assignment wins.
        if (expressionConfig == null) {
            expressionConfig = new Gson().fromJson(EmotionConfig.EXPRESSION_JSON, Expression.class);
        }
        return expressionConfig;
    }

    // ---------------- 网络变化 ----------------

    public void addNetChangeListener(NetChangeListener listener) {
        // Null and already-added listeners are ignored; contains compares with equals.
        if (listener != null && !netChangeListeners.contains(listener)) {
            netChangeListeners.add(listener);
        }
    }

    public void removeNetChangeListener(NetChangeListener listener) {
        netChangeListeners.remove(listener);
    }

    public void notifyNetChange(NetType type) {
        // Iterating a copy lets a listener remove itself inside onNetChanged without a
        // ConcurrentModificationException.
        for (NetChangeListener listener : new ArrayList<>(netChangeListeners)) {
            listener.onNetChanged(type);
        }
    }

    // ---------------- 提示 ----------------

    public void showToast(final String message, final int duration) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Toasts are shown directly on the main thread and posted through mainHandler from any
        // other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.this, message, duration).show();
                }
            });
        }
    }

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        // getString throws Resources.NotFoundException for an unknown id before any toast is made.
        showToast(getString(resId), duration);
    }

    public void showToastRes(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showToastRes(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToastIcon(String message, int duration) {
        showToast(message, duration);
    }

    public void showIconToast(String message, int duration) {
        showToast(message, duration);
    }

    public void showZhixinToastIcon(String message, int duration) {
        showToast(message, duration);
    }

    public void showToastResIcon(int resId, int duration) {
        showToast(resId, duration);
    }

    /**
     * iconRes 为提示图标（0 表示无图标）。
     */
    public void showZhixinToastResIcon(int resId, int iconRes) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToastWithDuration(String message, int duration) {
        showToast(message, duration);
    }

    public void showZhixinToast(String message) {
        showToast(message);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void toast(String message) {
        showToast(message);
    }

    public void showHintToast(String message) {
        showToast(message);
    }

    public void showNotice(String message) {
        // The only variant here that uses Toast.LENGTH_LONG.
        showToast(message, Toast.LENGTH_LONG);
    }

    public void showTipToast(String message) {
        showToast(message);
    }
}
