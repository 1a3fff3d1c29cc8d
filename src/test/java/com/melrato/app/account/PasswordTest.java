/*
 * Covers two password paths against the stub server. In the first, the mobile typed on the login
 * screen is carried to ResetPwdActivity, where a wrong code is rejected before the right one
 * resets the password and signs the user in. In the second, a logged-in user opens Settings and
 * the settings' own ResetPwdActivity, which sends the code to the account's mobile and afterwards
 * sends the user back to login. The new password is read from the server's user record.
 */
package com.melrato.app.account;

import static com.melrato.app.account.Steps.sendCode;
import static com.melrato.app.account.Steps.tap;
import static com.melrato.app.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.login.ResetPwdActivity;
import com.melrato.app.activity.user.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Jobs 10 and 45: a forgotten password reset by an SMS code (then logged in), and the password changed in the settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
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
    public void aForgottenPasswordIsResetByCodeAndTheUserLoggedIn() {
        NewLoginActivity login = AppHost.launch(new Intent(AppHost.app(), NewLoginActivity.class));
        type(login.getWindow().getDecorView(), R.id.et_mobile, "13800000002");
        tap(login.getWindow().getDecorView(), R.id.tv_forgetpwd);
        ResetPwdActivity reset = AppHost.launch(Steps.started(login, ResetPwdActivity.class));
        View root = reset.getWindow().getDecorView();
        // No mobile is typed on this screen, so the code goes to the mobile carried over from the
        // login screen.
        String code = sendCode(server, "13800000002", () -> tap(root, R.id.btn_send_identify));
        // A code that always differs from the one sent is typed first: 111111 if the server sent
        // 000000, otherwise 000000.
        type(root, R.id.et_identify, code.equals("000000") ? "111111" : "000000");
        type(root, R.id.et_password, "Teacher2027");
        tap(root, R.id.btn_confirm);
        // The wrong code must fail with identify_tip_3 and keep the user on the screen. Only then
        // is the right code typed into the same fields.
        Steps.awaitToast(reset.getString(R.string.identify_tip_3));

        type(root, R.id.et_identify, code);
        tap(root, R.id.btn_confirm);
        Steps.started(reset, MainActivity.class);
        assertEquals("Teacher2027", Steps.user(server, "13800000002").get("password"));
        assertTrue(AppHost.app().isLogin());
    }

    @Test
    public void theSettingsChangeThePasswordByACodeToTheAccountsMobile() {
        Steps.logIn("13800000001", "Student2026");
        SettingActivity settings = AppHost.launch(new Intent(AppHost.app(), SettingActivity.class));
        tap(settings.getWindow().getDecorView(), R.id.tv_changepwd);
        // The name is written in full because the login package has a ResetPwdActivity with the
        // same simple name.
        com.melrato.app.activity.user.setting.ResetPwdActivity change =
                AppHost.launch(Steps.started(settings, com.melrato.app.activity.user.setting.ResetPwdActivity.class));
        View root = change.getWindow().getDecorView();
        type(root, R.id.et_identify, sendCode(server, "13800000001", () -> tap(root, R.id.btn_send_identify)));
        // A five-letter password fails the screen's own rule, shown by the login_password_wrong
        // toast before the valid one is tried.
        type(root, R.id.et_password, "short");
        tap(root, R.id.btn_confirm);
        assertEquals(change.getString(R.string.login_password_wrong), Steps.toast());

        type(root, R.id.et_password, "Student2027");
        tap(root, R.id.btn_confirm);
        Intent relogin = Steps.started(change, NewLoginActivity.class);
        // The RE_LOGIN value in "from" marks this login as one caused by the password change.
        assertEquals(NewLoginActivity.RE_LOGIN, relogin.getStringExtra("from"));
        assertEquals("Student2027", Steps.user(server, "13800000001").get("password"));
    }
}
