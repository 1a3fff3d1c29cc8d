/*
 * Robolectric tests of what MainActivity does on its own once started against a stub server: the
 * daily sign-in, unread messages, cart switch, role check, ad popup and forced-update dialog. Most
 * tests log in with AppHost.login, build Main, then wait on stub-server rows, preferences, toasts
 * or dialogs, because that work completes asynchronously. Session loss is covered three ways: a
 * token the server closed, a login-timeout error that makes Main start itself with LOGOUT_ACTION,
 * and the device-limit logout action. Each test gets its own stub server with the disclaimer flag
 * set.
 */
package com.melrato.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.login.NewChooseRoleAty;
import com.melrato.app.function.update.UpdateService;
import com.melrato.app.widget.dialog.AdDialog;
import com.melrato.app.widget.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.config.PrefKeys;
import app.net.error.ErrorHandler;
import app.util.SpUtil;
import stubserver.StubServer;

/** Jobs 2, 12, 50 and 51: the main screen's background work and ad popup, session expiry and logout, sign-in, forced update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        SpUtil.put(AppHost.app(), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loggedInMainShowsUnreadMessagesAndSignsInOnceADay() {
        AppHost.login("13800000001", "Student2026");
        // Counts this user's sign-in rows before Main starts, so the test can show that exactly
        // one row is added across the automatic sign-in and the manual one.
        int before = server.store.where("signins", "user_id", "10001").size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the idle sign-in, the unread poll and the cart switch run by themselves
        AppHost.idleUntil(() -> server.store.where("signins", "user_id", "10001").size() > before
                && SpUtil.get(main, "unread_msg_count", 0) == 2, 10000);
        // The reward toast can appear after the sign-in row is written, so it gets its own wait.
        AppHost.idleUntil(() -> rewardToast() != null, 5000);
        assertTrue(rewardToast().startsWith("质子 +"));
        assertEquals(View.VISIBLE, MainActivity.getUnreadMsgTip(main).getVisibility());
        assertTrue(server.requests().contains("GET api/v1/Cart/getSwitch"));

        // A second, manual sign-in on the same day must be refused with the already-signed-in
        // toast, and the row count must stay at one more than before.
        main.doSignIn();
        AppHost.idleUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(before + 1, server.store.where("signins", "user_id", "10001").size());
    }

    private static String rewardToast() {
        // Returns the text of the first shown toast whose custom view holds R.id.text1. Toasts
        // without such a view are skipped, and null means none has been shown yet.
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && toast.getView().findViewById(R.id.text1) != null) {
                return ((TextView) toast.getView().findViewById(R.id.text1)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aUserWithoutARoleMustChooseOne() {
        AppHost.login("13800000003", "Newbie2026");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A user stored without a role is sent from Main to the role chooser within ten seconds.
        assertEquals(NewChooseRoleAty.class.getName(), AppHost.awaitStarted(main, 10000).getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerEndedIsClearedOnTheNextCall() {
        AppHost.login("13800000001", "Student2026");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token is ended on the server side only, so the app still holds it until its next
        // request is rejected.
        server.store.closeSession(SpUtil.getString(main, "tokenValue", ""));
        main.doSignIn();
        AppHost.idleUntil(() -> !App.getInstance().isRememberLogin(), 10000);
        // The "x" default distinguishes a token cleared to an empty string from a key that was
        // removed.
        assertEquals("", SpUtil.getString(main, "tokenValue", "x"));
    }

    @Test
    public void aLoginTimeoutLogsOutThroughMain() {
        AppHost.login("13800000001", "Student2026");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil(() -> SpUtil.get(AppHost.app(), "unread_msg_count", 0) == 2, 10000); // its start has settled
        // Reports a login timeout to the error handler directly, the way a failed request would,
        // without making a real request.
        new ErrorHandler<Object>().handleError(new com.melrato.app.network.LoginTimeoutException("登录过期，需重新登录"));
        AppHost.idleUntil(() -> ShadowToast.showedToast("登录过期，请重新登录"), 10000); // the day's sign-in toast may come after it
        // The handler asks Main to log out by starting it with LOGOUT_ACTION, and the test then
        // delivers that Intent to the running Main with newIntent.
        Intent logout = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.LOGOUT_ACTION, logout.getAction());
        controller.newIntent(logout);
        // The true default makes this check fail if the login flag had simply been removed instead
        // of set to false.
        assertFalse(SpUtil.get(AppHost.app(), PrefKeys.KEY_IS_LOGIN, true));
    }

    @Test
    public void theDeviceLimitKickLogsOutAndSaysWhy() {
        AppHost.login("13800000001", "Student2026");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Delivers the device-limit action straight to the running Main, as onNewIntent would
        // receive it.
        controller.newIntent(new Intent(AppHost.app(), MainActivity.class).setAction(MainActivity.LOGOUT_IM_ACTION));
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您的账号超出最大登录数量限制，已退出！"));
        assertFalse(SpUtil.get(AppHost.app(), PrefKeys.KEY_IS_LOGIN, true));
    }

    @Test
    public void aForcedUpdateStaysUpAndEitherDownloadsOrExits() {
        @SuppressWarnings("unchecked")
        Map<String, Object> version = (Map<String, Object>) server.store.object("app").get("version");
        // Setting must_update_code equal to version_code is what makes this a forced update. The
        // dialog that appears cannot be cancelled, and its other button offers to exit.
        version.put("version_code", 100000);
        version.put("must_update_code", 100000);
        version.put("version_name", "9.0.0");
        version.put("content", "修复已知问题");
        version.put("url", server.baseUrl() + "files/app.apk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        TextView exit = dialog.findViewById(R.id.tv_cancel);
        assertEquals("退出", exit.getText().toString());

        // The permission is granted before the click, so that the start of the download service
        // can be observed afterwards.
        shadowOf(AppHost.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppHost.idleUntil(() -> shadowOf(AppHost.app()).peekNextStartedService() != null, 5000);
        Intent download = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/app.apk", download.getStringExtra("url"));
        // The app's file provider must be declared under this authority, and resolving it proves
        // that it is.
        assertNotNull(AppHost.app().getPackageManager().resolveContentProvider("com.melrato.app.fileprovider", 0));

        MainActivity.launchExit(main);
        // launchExit starts Main again with EXIT_ACTION.
        assertEquals(MainActivity.EXIT_ACTION, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void theAdPopupShowsOnceAndOpensItsPage() {
        long now = System.currentTimeMillis() / 1000;
        // The ad runs from an hour before now to an hour after, so it is current when Main
        // requests it.
        server.store.table("ads").add(new java.util.HashMap<>(Map.of("id", 7, "type", 3, "subject_type", "PHY",
                "product_name", "力学系统班", "img_src", server.baseUrl() + "teacher/1.png", "class_id", 0,
                "img_href", "https://www.app.example/news/3", "begin_at", now - 3600, "end_at", now + 3600)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("AdDialog") != null, 10000);
        AdDialog ad = (AdDialog) main.getSupportFragmentManager().findFragmentByTag("AdDialog");
        // Clicking the ad image opens its img_href in the in-app browser.
        ad.getDialog().findViewById(R.id.iv_ad).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.app.example/news/3", page.getStringExtra(BrowerActivity.PARAM_URL));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second Main fetches the ad again, so the wait ends once the endpoint has been
        // requested twice in total.
        AppHost.idleUntil(() -> java.util.Collections.frequency(server.requests(), "GET api/v1/Classcenter/getSingleAd") == 2, 10000);
        long end = System.currentTimeMillis() + 1000; // its answer arrives and is handled
        AppHost.idleUntil(() -> System.currentTimeMillis() > end, 5000);
        // Even though the server served the same ad again, the second Main must not add the popup.
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("AdDialog"));
    }
}
