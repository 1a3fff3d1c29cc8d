/*
 * Robolectric tests that log a student in through the real login screen against a stub server,
 * then follow the Intents that the main screen and a course page start into the Flutter container
 * and check the text it renders. Each test gets a fresh stub server from setUp, with the app
 * pointed at it and the disclaimer flag already set, and tearDown stops it. The logIn helper
 * serves both a plain login and the login that the Flutter page asks for as a result. In the
 * second case the finished login's result is fed back into the container by hand.
 */
package com.melrato.app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.flutter.FlutterBoostActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.user.proton.ProtonDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import app.config.PrefKeys;
import app.util.SpUtil;
import stubserver.StubServer;

/** Job 54: PageRouter opens the app's Flutter pages in their container, and the pages' native routes open the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class FlutterTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        // Stores the disclaimer-accepted flag before any screen is built, so it is already set
        // when the activities under test start.
        SpUtil.putBoolean(AppHost.app(), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String page(FlutterBoostActivity container) {
        // Joins every visible text under the container's window with newlines, so the assertions
        // can use startsWith and contains on one string.
        return String.join("\n", AppHost.visibleTexts(container.getWindow().getDecorView()));
    }

    private static NewLoginActivity logIn(Intent start) {
        NewLoginActivity login = AppHost.launch(start);
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("Student2026");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing within ten seconds is taken as the sign of a completed login,
        // and the finished activity is returned so its result code and Intent can be read.
        AppHost.idleUntil(login::isFinishing, 10000);
        return login;
    }

    @Test
    public void mainsMyCourseTabOpensTheFlutterPageWithTheUsersSession() {
        logIn(new Intent(AppHost.app(), NewLoginActivity.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mycourse).performClick();

        // The tab click starts the container as a new activity. awaitStarted returns that Intent,
        // which is then launched by hand so its page text can be read.
        Intent open = AppHost.awaitStarted(main, 5000);
        assertEquals(FlutterBoostActivity.class.getName(), open.getComponent().getClassName());
        String page = page(AppHost.launch(open));
        assertTrue(page, page.startsWith("Flutter page: myCourse"));
        assertTrue(page, page.contains("user_mobile=13800000001") && page.contains("flutter_mode=release"));
        // The token the login stored must reach the page unchanged. The stored cookies entry is
        // expected to begin with an opening bracket.
        assertTrue(page, page.contains("tokenValue=" + SpUtil.getString(AppHost.app(), "tokenValue")));
        assertTrue(SpUtil.getString(AppHost.app(), "cookies").startsWith("["));
    }

    @Test
    public void aGuestsCoursePageAsksForLoginAndGetsItsResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveClassDetailAty.openLiveCourseDetail(main, "3", "");
        FlutterBoostActivity container = AppHost.launch(AppHost.awaitStarted(main, 5000));
        assertTrue(page(container).contains("classId=3"));
        // The null default makes an absent cookies entry read as null, which is what a guest is
        // expected to have.
        assertNull(SpUtil.getString(AppHost.app(), "cookies", null));

        // the page's own native routes: the login it waits for, and a native screen
        Map<String, Object> extras = new HashMap<>();
        extras.put("from", "course_detail");
        // Calls the container's open the way the Flutter page would for a native route, with the
        // from extra attached and 0 as the last argument.
        container.open("sample://nativePage/loginForResult", extras, 0);
        ShadowActivity.IntentForResult forLogin = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(FlutterBoostActivity.REQUEST_CODE_LOGIN, forLogin.requestCode);
        ShadowActivity login = shadowOf(logIn(forLogin.intent));
        // Delivers the finished login's result code and Intent to the container as the answer to
        // the original request, after which the page must show that result and a logged-in state.
        shadowOf(container).receiveResult(forLogin.intent, login.getResultCode(), login.getResultIntent());
        assertTrue(page(container), page(container).contains("result of request 10001") && page(container).contains("isLogin=true"));

        Map<String, Object> proton = new HashMap<>();
        proton.put("proton", 120);
        container.open("sample://nativePage/proton", proton, 0);
        Intent wallet = shadowOf(container).getNextStartedActivity();
        assertEquals(ProtonDetailActivity.class.getName(), wallet.getComponent().getClassName());
        // The proton value given to open must arrive as an int extra on the native screen's
        // Intent. The 0 default keeps a missing extra from passing.
        assertEquals(120, wallet.getIntExtra("proton", 0));
    }
}
