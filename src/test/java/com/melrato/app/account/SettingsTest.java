/*
 * Exercises the settings screen of a logged-in user. setUp starts a stub server, points the app at
 * it, logs in through Steps.logIn, and launches SettingActivity. Each test taps one setting
 * through tapSetting. It then checks what followed: the screen started next, the stub server's
 * store, or the latest dialog. Server state is per test, because tearDown stops the server that
 * setUp started.
 */
package com.melrato.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.user.delivery.DeliveryListAty;
import com.melrato.app.activity.user.setting.AboutActivity;
import com.melrato.app.activity.user.setting.SettingActivity;
import com.melrato.app.widget.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.util.SpUtil;

import stubserver.StubServer;

/** Job 44: the settings screen, the address list and the about screen it opens, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer server;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        Steps.logIn("13800000001", "Student2026");
        settings = AppHost.launch(new Intent(AppHost.app(), SettingActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAddressListShowsTheUsersAddressesAndMovesTheDefault() throws Exception {
        tapSetting(R.id.rl_address);
        DeliveryListAty list = AppHost.launch(Steps.started(settings, DeliveryListAty.class));
        // The wait ends only once both seeded addresses are in the adapter. The explicit measure
        // and layout at 1080x1920 then create the row views that visibleTexts and getChildAt read.
        AppHost.idleUntil(() -> list.recyclerView.getAdapter().getItemCount() == 2, 10000);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1080, 1920);
        List<String> texts = AppHost.visibleTexts(list.recyclerView);
        assertTrue(texts.contains("李明"));
        assertTrue(texts.contains("李建华"));
        // Set-default is tapped on the second row (child 1). The wait polls the store until
        // address 2 has is_default 1, and address 1 must then have dropped to 0, so the default
        // moved rather than being copied.
        list.recyclerView.getChildAt(1).findViewById(R.id.tv_set_default).performClick();
        AppHost.idleUntil(() -> Integer.valueOf(1).equals(((Number) server.store.find("addresses", "id", 2).get("is_default")).intValue()), 10000);
        assertEquals(0, ((Number) server.store.find("addresses", "id", 1).get("is_default")).intValue());

        // The about screen is opened from the same settings activity; tapSetting's pause keeps
        // this second tap outside the screen's one-tap window.
        tapSetting(R.id.tv_about);
        AboutActivity about = AppHost.launch(Steps.started(settings, AboutActivity.class));
        assertTrue(AppHost.visibleTexts(about.getWindow().getDecorView()).contains("关于"));
    }

    @Test
    public void loggingOutEndsTheSessionOnTheServerAndOnThePhone() throws Exception {
        // The token is read before logging out so it can be replayed against the server
        // afterwards.
        String token = SpUtil.getString(settings, "tokenValue", "");
        tapSetting(R.id.tv_logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent main = Steps.started(settings, MainActivity.class);
        // Confirming the dialog's positive button is expected to restart MainActivity with
        // LOGOUT_ACTION and leave the app logged out.
        assertEquals(MainActivity.LOGOUT_ACTION, main.getAction());
        assertFalse(AppHost.app().isLogin());
        // The old token sent to getInfo must be answered NotLogin, which shows the session ended
        // on the server and not just on the phone.
        assertTrue(Steps.get(server.hostUrl("api") + "v1/User/getInfo?tokenValue=" + token).contains("NotLogin"));
    }

    @Test
    public void aForcedUpdateFoundFromTheSettingsCannotBeDismissed() throws Exception {
        // The stub's version object is changed in place, so the next update check sees
        // version_code 100000. With must_update_code equal to that code, the update dialog is
        // expected to be non-cancelable.
        @SuppressWarnings("unchecked")
        Map<String, Object> version = (Map<String, Object>) server.store.object("app").get("version");
        version.put("version_code", 100000);
        version.put("must_update_code", 100000);
        version.put("version_name", "9.0.0");
        version.put("content", "修复已知问题");
        tapSetting(R.id.tv_checkupdate);
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000);
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    /** The settings screen takes one tap in half a second. */
    private void tapSetting(int id) throws InterruptedException {
        // 600 ms is 100 ms more than the half-second window, so two calls in a row never land
        // inside it.
        Thread.sleep(600);
        settings.findViewById(id).performClick();
    }
}
