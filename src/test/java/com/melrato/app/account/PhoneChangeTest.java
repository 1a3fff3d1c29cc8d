/*
 * A logged-in student opens ChangePhoneNumberAty from Settings. The screen first shows a dialog
 * that needs a code sent to the current mobile, and only after that dialog closes are the new
 * mobile, its code and the password entered. Success starts the main screen with the logout
 * action, and the server's record then holds the new mobile. Logging in with the new mobile and
 * trying again hits the monthly limit.
 */
package com.melrato.app.account;

import static com.melrato.app.account.Steps.sendCode;
import static com.melrato.app.account.Steps.tap;
import static com.melrato.app.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.user.setting.ChangePhoneNumberAty;
import com.melrato.app.activity.user.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 46: changing the account's phone: a code to the current phone, then the new phone's code; once a month. */
@RunWith(RobolectricTestRunner.class)
public class PhoneChangeTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePhoneChangesOnceAndNotAgainThisMonth() throws Exception {
        Steps.logIn("13800000001", "Student2026");
        SettingActivity settings = AppHost.launch(new Intent(AppHost.app(), SettingActivity.class));
        // Gives work the settings screen started on other threads 600 ms of real time before the
        // tap, as in the bind test.
        Thread.sleep(600);
        tap(settings.getWindow().getDecorView(), R.id.tv_change_phone_number);
        ChangePhoneNumberAty change = AppHost.launch(Steps.started(settings, ChangePhoneNumberAty.class));

        // first the phone the account has now proves it is the owner's
        Dialog auth = ShadowDialog.getLatestDialog();
        // The code for the current mobile is requested through the dialog's own send button, not
        // the screen's.
        String current = sendCode(server, "13800000001", () -> auth.findViewById(R.id.btn_send).performClick());
        type(auth.getWindow().getDecorView(), R.id.edittext, current);
        auth.findViewById(R.id.btn_confirm).performClick();
        // The dialog closing is the sign that the current phone passed and the form below can be
        // filled.
        AppHost.idleUntil(() -> !auth.isShowing(), 10000);

        View root = change.getWindow().getDecorView();
        type(root, R.id.et_mobile, "13900000006");
        type(root, R.id.et_identify, sendCode(server, "13900000006", () -> tap(root, R.id.btn_send_identify)));
        type(root, R.id.et_password, "Student2026");
        tap(root, R.id.btn_confirm);
        Intent main = Steps.started(change, MainActivity.class);
        // LOGOUT_ACTION means the change ends the session, which is why the second part logs in
        // again.
        assertEquals(MainActivity.LOGOUT_ACTION, main.getAction());
        // The record is looked up by user id, since the mobile it was found by before has changed.
        assertEquals("13900000006", server.store.find("users", "user_id", "10001").get("mobile"));

        // with the new phone, the settings keep the monthly limit
        Steps.logIn("13900000006", "Student2026");
        SettingActivity again = AppHost.launch(new Intent(AppHost.app(), SettingActivity.class));
        Thread.sleep(600);
        tap(again.getWindow().getDecorView(), R.id.tv_change_phone_number);
        // The second attempt is refused at the settings screen itself with the monthly-limit
        // toast.
        Steps.awaitToast("您本月修改手机号的机会已用完，请下个月再试");
        // No activity is started after the refusal.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
