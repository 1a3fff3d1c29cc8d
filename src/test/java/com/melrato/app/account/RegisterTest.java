/*
 * Drives registration in Robolectric against a stub server that setUp starts and tearDown stops.
 * setUp opens the login screen, taps its register link, launches the register screen it started,
 * and waits until that screen is ready. Each test then fills the three step holders directly, in
 * order: role and terms, nickname, then mobile, code and password. The outcome is judged two ways:
 * by the screens started next, and by the rows the stub server stored. The SMS code is never typed
 * from a constant; Steps.sendCode reads it back from the server's sms_outbox.
 */
package com.melrato.app.account;

import static com.melrato.app.account.Steps.sendCode;
import static com.melrato.app.account.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.login.NewRegisterActivity;
import com.melrato.app.activity.login.PerfectInfoTipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;

/** Job 9: registering in three steps (role, nickname, mobile with its code and a password), then logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private StubServer server;
    private NewRegisterActivity register;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        NewLoginActivity login = AppHost.launch(new Intent(AppHost.app(), NewLoginActivity.class));
        tap(login.getWindow().getDecorView(), R.id.tv_register);
        register = AppHost.launch(Steps.started(login, NewRegisterActivity.class));
        // The role views get their click listeners only once the screen has set itself up, so a
        // click before this wait (up to 5000 ms) could miss the handler.
        AppHost.idleUntil(() -> register.step1Holder.roleViews.get(0)[0].hasOnClickListeners(), 5000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewStudentRegistersAndIsWelcomed() {
        // The first role view is the one checked below as role 3 in the stored user.
        register.step1Holder.roleViews.get(0)[0].performClick();
        register.step1Holder.checkBox.performClick();
        register.step1Holder.nextButton.performClick();
        register.step2Holder.nicknameInput.setText("小李同学");
        register.step2Holder.nextButton.performClick();
        NewRegisterActivity.RegisterStep3Holder step3 = register.step3Holder;
        step3.mobileInput.setText("13900000003");
        // sendCode runs the send button's click, waits until sms_outbox holds one more row for
        // this mobile than before, and returns the code of the newest row.
        step3.identifyInput.setText(sendCode(server, "13900000003", step3.sendIdentifyButton::performClick));
        step3.passwordInput.setText("Physics2026");
        step3.confirmButton.performClick();

        // The tip screen is expected as the register screen's next start; it is launched so that
        // its title can be read. MainActivity must follow it.
        PerfectInfoTipActivity tip = AppHost.launch(Steps.started(register, PerfectInfoTipActivity.class));
        assertEquals("注册成功!", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        Steps.started(register, MainActivity.class);
        Map<String, Object> user = Steps.user(server, "13900000003");
        assertEquals("小李同学", user.get("nickname"));
        assertEquals(3, ((Number) user.get("role")).intValue());
        // The stub server keeps the password as typed, so it is compared as plain text.
        assertEquals("Physics2026", user.get("password"));
        assertTrue(AppHost.app().isLogin());
    }

    @Test
    public void theTermsATakenMobileAndAWeakPasswordAreRefused() {
        // Without the terms box ticked, next is refused: the latest toast is the terms message and
        // the pager stays on page 0.
        register.step1Holder.roleViews.get(1)[0].performClick();
        register.step1Holder.nextButton.performClick();
        assertEquals("请勾选《示例用户协议》和《隐私政策》", Steps.toast());
        assertEquals(0, register.currentPage);

        // The step-3 views are used while the pager is still on page 0. 13800000001 is a mobile
        // the stub already holds, so asking for a code is refused and no SMS row is written.
        NewRegisterActivity.RegisterStep3Holder step3 = register.step3Holder;
        step3.mobileInput.setText("13800000001");
        step3.sendIdentifyButton.performClick();
        Steps.awaitToast("该手机号已经注册");
        assertTrue(server.store.where("sms_outbox", "mobile", "13800000001").isEmpty());

        register.step1Holder.checkBox.performClick();
        register.step1Holder.nextButton.performClick();
        register.step2Holder.nicknameInput.setText("王老师2");
        step3.mobileInput.setText("13900000004");
        step3.identifyInput.setText(sendCode(server, "13900000004", step3.sendIdentifyButton::performClick));
        // A password of only digits is refused with the login_password_wrong string, and no user
        // row exists for 13900000004.
        step3.passwordInput.setText("12345678");
        step3.confirmButton.performClick();
        assertEquals(register.getString(R.string.login_password_wrong), Steps.toast());
        assertNull(Steps.user(server, "13900000004"));
    }
}
