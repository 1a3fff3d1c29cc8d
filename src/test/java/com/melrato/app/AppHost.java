package com.melrato.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrato.app.activity.App;
import com.melrato.app.activity.flutter.FlutterBoostActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.bean.user.QuickLoginResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.database.UserInfoDao;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.api.LoginApi;
import app.api.UserApi;
import app.config.PrefKeys;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.router.PageRouter;
import app.util.SpUtil;
import okhttp3.HttpUrl;
import stubserver.StubServer;

/**
 * Test support, as the program itself would be set up: the server stand-in on 127.0.0.1, the debug build's
 * server addresses pointed at it (as SwitchUrlDialog does), and the main looper driven until a screen reacts.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Where the app's fixed hosts go: read at each request, so a client kept from an earlier test (Glide's) follows too. */
    private static volatile HttpUrl root;

    /** A fresh server on its own copy of the seed data. */
    public static StubServer startServer() throws IOException {
        return StubServer.start(StubServer.defaultDataDir());
    }

    /** A fresh server with the app pointed at it, the privacy consent given and the guide seen, as after a first start. */
    public static StubServer serveConsented() throws IOException {
        StubServer server = startServer();
        pointAppAt(server);
        SpUtil.putBoolean(app(), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
        SpUtil.put(app(), PrefKeys.KEY_IS_SHOW_GUIDE, 0);
        return server;
    }

    /** Points every host of the app at the server and drops the HTTP client built for an earlier App. */
    public static void pointAppAt(StubServer server) {
        ServerConfig.setApiUrl(server.hostUrl("api"));
        ServerConfig.setPassportUrl(server.hostUrl("passport"));
        ServerConfig.setLapiUrl(server.hostUrl("lapi"));
        ServerConfig.setAlphaLapiUrl(server.hostUrl("lapi"));
        ServerConfig.setImapiUrl(server.hostUrl("imapi"));
        setStatic(ApiClient.class, "okHttpClient", null);
        // the app's fixed static and CDN hosts (json/schools/..., json/appconfig/...) have no setter: like a hosts
        // file, the test points them at the server's root, where it keeps those files
        root = HttpUrl.get(server.baseUrl());
        setStatic(ApiClient.class, "okHttpClient", ApiClient.getOkHttpClient().newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            return chain.proceed(!url.host().endsWith(".example") ? chain.request() : chain.request().newBuilder()
                    .url(url.newBuilder().scheme(root.scheme()).host(root.host()).port(root.port()).build()).build());
        }).build());
        ApiClient.resetRetrofit();
    }

    /** The application object the program runs on (created by the hot-fix stub). */
    public static App app() {
        return App.getInstance();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent awaitStarted(Activity from, long timeoutMillis) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, timeoutMillis);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Logs in with mobile and password on the login screen, as a person does. */
    public static void loginOnScreen(String mobile, String password) {
        NewLoginActivity login = launch(new Intent(app(), NewLoginActivity.class));
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // the signed-in user is this one (a user signed in before satisfies the login flag at once)
        idleUntil(() -> app().isRememberLogin() && app().getUserInfo() != null
                && mobile.equals(app().getUserInfo().getMobile()), 10000);
    }

    /** A seeded user signed in as the login screen does (token pair and login flag in SP, profile in the DAO). */
    public static void login(String mobile, String password) {
        App app = App.getInstance();
        QuickLoginResponse login = ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .accessLogin(mobile, password).toBlocking().first();
        if (login.getCode() != 1) throw new AssertionError("login refused: " + login.getMsg());
        SpUtil.putBoolean(app, PrefKeys.KEY_IS_LOGIN, true);
        SpUtil.putString(app, "tokenKey", login.data.tokenKey);
        SpUtil.putString(app, "tokenValue", login.data.tokenValue);
        UserInfo info = ApiClient.getRetrofit().create(UserApi.class).getUserInfo().toBlocking().first();
        SpUtil.putString(app, "user_id", info.getUser_id());
        new UserInfoDao(app).insertOrUpdate(info);
    }

    /** A person's taps come more than half a second apart: the app's guard against double taps lets the next one through. */
    public static void spaceTap() {
        setStatic(app.util.ClickUtils.class, "lastClickTime", 0L);
    }

    /** Waits for the activity to start another one and brings that one up. */
    public static <T extends Activity> T next(Activity from) {
        return launch(awaitStarted(from, 10000));
    }

    /** The main screen's 我的课程 opens the Flutter page, which asks for the native route (the test plays the page's open). */
    public static <T extends Activity> T openFromMyCoursePage(Activity main, String route, Map<String, Object> extras) {
        tap(main, R.id.tab_mycourse);
        FlutterBoostActivity courses = next(main);
        courses.open(PageRouter.SCHEME_NATIVE + route, extras, 0);
        return next(courses);
    }

    public static boolean shows(Activity activity, String text) {
        for (String shown : visibleTexts(activity.getWindow().getDecorView())) {
            if (shown.contains(text)) return true;
        }
        return false;
    }

    public static void awaitText(Activity activity, String text) {
        try {
            idleUntil(() -> shows(activity, text), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + visibleTexts(activity.getWindow().getDecorView())
                    + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the visible view showing the text (or the nearest clickable view around it). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text in a window's views (a dialog's, for one). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        spaceTap();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        spaceTap();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).trim().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
