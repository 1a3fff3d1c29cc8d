/*
 * Tests third-party sign-in on the login screen, which setUp launches against a stub server.
 * WeChat's reply is simulated by building WXEntryActivity and giving it a response, as WeChat
 * itself would. For a new identity, the bind dialog is found among the login screen's fragments
 * and filled with a mobile and the code read from the stub's outbox. The screens that follow are
 * then checked in the order they were started. The login activity is never destroyed. For that
 * reason tearDown unregisters its sign-in manager, read by reflection, from the default EventBus.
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

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.login.PerfectInfoTipActivity;
import com.melrato.app.activity.login.SimpleRegisterAty;
import com.melrato.app.widget.dialog.CommonIdentifyDialog;
import com.melrato.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Job 8: WeChat and QQ sign-in; a WeChat identity that has no account yet binds a phone on the server. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private StubServer server;
    private NewLoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        login = AppHost.launch(new Intent(AppHost.app(), NewLoginActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
        // the screen is never destroyed here: its sign-in manager must not take the next test's WeChat answers
        Object manager = field(login, "thirdPartyLogin");
        // Unregistering only when registered leaves EventBus untouched if the manager never
        // subscribed.
        if (EventBus.getDefault().isRegistered(manager)) EventBus.getDefault().unregister(manager);
    }

    @Test
    public void withoutQqOrWechatOnThePhoneNothingSignsIn() {
        View root = login.getWindow().getDecorView();
        // Both icons are tapped on a device without QQ or WeChat. Only the latest toast, WeChat's,
        // is checked. The QQ tap must not have reached the qqLoginForApp endpoint.
        tap(root, R.id.iv_qq_login);
        tap(root, R.id.iv_wechat_login);
        assertEquals("您还未安装微信客户端", Steps.toast());
        assertFalse(AppHost.app().isLogin());
        assertFalse(server.requests().contains("POST passport/v1/Auth/qqLoginForApp"));
    }

    @Test
    public void aWechatUserWithANewPhoneGetsAnAccountBoundToWechat() {
        tap(login.getWindow().getDecorView(), R.id.iv_wechat_login);
        // The stub server is expected to resolve this code to a WeChat identity without an
        // account, whose nickname later arrives as the register screen's extra.
        answerFromWechat("WXCODE-0001");
        // The dialog fragment is added before its view exists, so the wait needs both.
        AppHost.idleUntil(() -> dialog() != null && dialog().getView() != null, 10000);
        View bind = dialog().getView();
        type(bind, R.id.et_mobile, "13900000005");
        // sendCode runs the dialog's send tap and answers the code the server delivered to
        // 13900000005.
        type(bind, R.id.et_identify, sendCode(server, "13900000005", () -> tap(bind, R.id.btn_send_identify)));
        tap(bind, R.id.btn_confirm);

        // a mobile with no account goes through the short register screen (role and nickname)
        Intent register = Steps.started(login, SimpleRegisterAty.class);
        assertEquals("李华", register.getStringExtra(SimpleRegisterAty.EXTRA_NICKNAME));
        SimpleRegisterAty simple = AppHost.launch(register);
        simple.roleGroup.check(R.id.rb_student);
        tap(simple.getWindow().getDecorView(), R.id.btn_confirm);
        // Robolectric does not hand results back on its own. receiveResult delivers
        // SimpleRegisterAty's result code and intent to the login screen, which continues the
        // sign-in from there.
        shadowOf(login).receiveResult(register, shadowOf(simple).getResultCode(), shadowOf(simple).getResultIntent());

        // a new account's profile is not complete yet: the main screen opens with the tip to complete it on top
        Steps.started(login, PerfectInfoTipActivity.class);
        Steps.started(login, MainActivity.class);
        Map<String, Object> user = Steps.user(server, "13900000005");
        assertEquals("李华", user.get("nickname"));
        assertEquals(3, ((Number) user.get("role")).intValue());
        List<?> auths = (List<?>) user.get("auths");
        // The new user's first auth entry is of type wechat, which is what binds the account to
        // the WeChat identity.
        assertEquals("wechat", ((Map<?, ?>) auths.get(0)).get("type"));
        assertTrue(AppHost.app().isLogin());
    }

    @Test
    public void aFinishedWechatShareClosesTheAnswerScreenWithoutASignIn() {
        // A share response, unlike a SendAuth response, must only close the entry screen and leave
        // the app logged out.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        assertFalse(AppHost.app().isLogin());
    }

    /** WeChat hands its answer to the app's WXEntryActivity, which passes it on. */
    private static void answerFromWechat(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
    }

    private CommonIdentifyDialog dialog() {
        // Returns the first CommonIdentifyDialog among the login screen's fragments, or null;
        // idleUntil polls it until the dialog appears.
        for (Object fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonIdentifyDialog) return (CommonIdentifyDialog) fragment;
        }
        return null;
    }

    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
