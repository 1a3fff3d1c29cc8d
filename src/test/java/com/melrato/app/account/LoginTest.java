/*
 * Drives NewLoginActivity against the stub server. Steps.logIn covers the password path, while the
 * other tests type into the screen and tap. Sign-in state is read from the application and SpUtil,
 * and server effects from the request log and the server's store. For SMS, sendCode runs the tap
 * that makes the app ask for a code and returns the code the server recorded for that mobile. The
 * slider test seeds the outbox so that the server demands the check, then plays the dialog's page
 * by hand.
 */
package com.melrato.app.account;

import static com.melrato.app.account.Steps.sendCode;
import static com.melrato.app.account.Steps.tap;
import static com.melrato.app.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.login.NewChooseRoleAty;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.widget.dialog.RiskControlDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.SpUtil;
import stubserver.StubServer;

/** Jobs 6 and 7: logging in by password and by an SMS code, with the slider check the server asks for. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
    public void passwordLoginKeepsTheSessionAndClosesTheScreen() {
        NewLoginActivity login = Steps.logIn("13800000001", "Student2026");
        // Success finishes the login screen, so waiting on isFinishing makes the session checks
        // follow the server's reply.
        AppHost.idleUntil(login::isFinishing, 5000);
        assertTrue(AppHost.app().isLogin());
        assertEquals("10001", SpUtil.getString(login, "user_id", ""));
        assertFalse(SpUtil.getString(login, "tokenValue", "").isEmpty());
        assertTrue(server.requests().contains("POST passport/v1/Auth/access"));
    }

    @Test
    public void anEmptyOrWrongPasswordKeepsTheUserOut() {
        NewLoginActivity login = AppHost.launch(new Intent(AppHost.app(), NewLoginActivity.class));
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_mobile, "13800000001");
        tap(root, R.id.btn_login);
        // With a mobile but no password, the screen stops at its own check: the toast is the
        // password prompt and no login request reaches the server.
        assertEquals(login.getString(R.string.login_password), Steps.toast());
        assertFalse(server.requests().contains("POST passport/v1/Auth/access"));

        // This password is one year off the seeded one, so the server answers with its
        // wrong-password toast and the screen stays open and signed out.
        type(root, R.id.et_password, "Student2025");
        tap(root, R.id.btn_login);
        Steps.awaitToast("密码错误");
        assertFalse(AppHost.app().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsLoginWithTheCodeTheServerSentOpensANewAccount() {
        NewLoginActivity login = AppHost.launch(new Intent(AppHost.app(), NewLoginActivity.class));
        View root = login.getWindow().getDecorView();
        tap(root, R.id.quick_login_btn);
        // The quick-login layout holds its own fields with the same ids, so lookups are scoped to
        // it rather than to the root.
        View quick = root.findViewById(R.id.quick_login_layout);
        type(quick, R.id.et_mobile, "13900000001");
        String code = sendCode(server, "13900000001", () -> tap(quick, R.id.btn_send_identify));
        type(quick, R.id.et_identify, code);
        tap(root, R.id.btn_login);
        Steps.started(login, NewChooseRoleAty.class);
        assertTrue(AppHost.app().isLogin());
        // A mobile unknown to the server becomes a new account with role 0, which is why the app
        // sends it to the role chooser.
        assertEquals(0, ((Number) Steps.user(server, "13900000001").get("role")).intValue());
    }

    @Test
    public void aFourthCodeWithinAnHourNeedsTheSliderCheck() throws Exception {
        // Three register codes stamped 600 s ago all fall within the last hour. The next request
        // for this mobile is the fourth, and it brings up the risk dialog instead of an SMS.
        for (int i = 0; i < 3; i++) {
            Map<String, Object> sent = new LinkedHashMap<>();
            sent.put("mobile", "13800000002");
            sent.put("scene", "register");
            sent.put("sent_at", System.currentTimeMillis() / 1000 - 600);
            server.store.table("sms_outbox").add(sent);
        }
        NewLoginActivity login = AppHost.launch(new Intent(AppHost.app(), NewLoginActivity.class));
        View root = login.getWindow().getDecorView();
        tap(root, R.id.quick_login_btn);
        View quick = root.findViewById(R.id.quick_login_layout);
        type(quick, R.id.et_mobile, "13800000002");
        tap(quick, R.id.btn_send_identify);
        AppHost.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("RiskControlDialog") != null, 10000);
        RiskControlDialog dialog = (RiskControlDialog) login.getSupportFragmentManager().findFragmentByTag("RiskControlDialog");
        // The outbox still holds only the three seeded rows, so no code went out before the check.
        assertEquals(3, server.store.where("sms_outbox", "mobile", "13800000002").size());

        // the page in the dialog: the user drags the slider to the end, its script asks the server for a pass
        WebView page = dialog.webView;
        // Steps.get fetches the page the WebView was asked to load, and the session id taken from
        // it is the key for the verify call.
        String html = Steps.get(shadowOf(page).getLastLoadedUrl());
        Matcher session = Pattern.compile("sessionid=([A-Za-z0-9]+)").matcher(html);
        assertTrue(session.find());
        // slide=100 is a drag to the end. The reply is read by regex for token, sessionid and sig,
        // in that order, since the bridge takes them as an array.
        String pass = Steps.post(server.hostUrl("api") + "sms/afsVerify", "sessionid=" + session.group(1) + "&slide=100");
        String[] values = new String[3];
        String[] keys = {"token", "sessionid", "sig"};
        for (int i = 0; i < 3; i++) {
            Matcher m = Pattern.compile("\"" + keys[i] + "\":\"([^\"]+)\"").matcher(pass);
            assertTrue(m.find());
            values[i] = m.group(1);
        }
        // Calling the bridge's onVerifySuccess as the page's script would makes the app request
        // the code again with the pass. sendCode then returns the newly sent code, which must have
        // 6 digits.
        String code = sendCode(server, "13800000002", () ->
                ((RiskControlDialog.JsBridge) shadowOf(page).getJavascriptInterface("jsinterface")).onVerifySuccess(values));
        assertEquals(6, code.length());
        Steps.awaitToast("已发送短信验证码");
    }
}
