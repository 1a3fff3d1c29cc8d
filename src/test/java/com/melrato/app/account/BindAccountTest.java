/*
 * Checks account binding from the settings. setUp logs the seeded student in, opens Settings, taps
 * the bind entry and launches the BindAccountAty it starts. It then waits until the screen reports
 * QQ as bound (qqState 1), so each test begins from the server's seeded state. Each change goes
 * through confirmWithCode, which waits for the code dialog, gets from the server the code it sent
 * and types it. tearDown stops the server and unregisters the screen from the default EventBus, so
 * the screen does not stay a subscriber after the test.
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
import com.melrato.app.activity.user.setting.BindAccountAty;
import com.melrato.app.activity.user.setting.SettingActivity;
import com.melrato.app.widget.dialog.CommonIdentifyDialog;
import com.melrato.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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

/** Job 47: binding and unbinding WeChat and QQ from the settings, each confirmed by a code to the account's phone. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {
    private StubServer server;
    private BindAccountAty bind;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        Steps.logIn("13800000001", "Student2026");
        SettingActivity settings = AppHost.launch(new Intent(AppHost.app(), SettingActivity.class));
        // Gives work the settings screen started on other threads 600 ms of real time before the
        // tap; no looper is idled during the pause.
        Thread.sleep(600);
        tap(settings.getWindow().getDecorView(), R.id.tv_bind_account);
        bind = AppHost.launch(Steps.started(settings, BindAccountAty.class));
        // The screen sets qqState from the server's reply, so waiting for 1 keeps the assertions
        // from reading the labels before they are filled.
        AppHost.idleUntil(() -> bind.qqState == 1, 10000);
    }

    @After
    public void tearDown() {
        server.stop();
        EventBus.getDefault().unregister(bind);
    }

    @Test
    public void qqIsUnboundAndWechatBoundByCodes() {
        assertEquals("明明", bind.qqNameText.getText().toString());
        assertEquals("绑定", bind.wechatActionText.getText().toString());

        // Tapping a bound QQ starts an unbind, which still has to be confirmed by a code.
        tap(bind.getWindow().getDecorView(), R.id.fl_bind_qq);
        confirmWithCode();
        AppHost.idleUntil(() -> bind.qqState == 0, 10000);
        assertEquals("绑定", bind.qqActionText.getText().toString());

        tap(bind.getWindow().getDecorView(), R.id.fl_bind_wechat);
        // No WeChat client runs here, so WXEntryActivity is built directly and handed an OK auth
        // response with a code. That takes the place of the user agreeing in WeChat, and the bind
        // then continues to the code dialog.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "WXCODE-0003";
        entry.onResp(resp);
        confirmWithCode();
        AppHost.idleUntil(() -> bind.wechatState == 1, 10000);
        assertEquals("李华", bind.wechatNameText.getText().toString());
        // Afterwards the server must hold exactly one auth for the account, because QQ's was
        // removed and WeChat's added. Its unionid is the one the stub server gives for this code.
        List<?> auths = (List<?>) Steps.user(server, "13800000001").get("auths");
        assertEquals(1, auths.size());
        assertEquals("WXUNION-LIHUA", ((Map<?, ?>) auths.get(0)).get("unionid"));
    }

    @Test
    public void aWrongCodeLeavesTheBindingAsItWas() {
        tap(bind.getWindow().getDecorView(), R.id.fl_bind_qq);
        View dialog = awaitDialog();
        String code = sendCode(server, "13800000001", () -> tap(dialog, R.id.btn_send_identify));
        // The typed code always differs from the real one: if the server sent 000000, then 111111
        // is typed instead.
        type(dialog, R.id.et_identify, code.equals("000000") ? "111111" : "000000");
        tap(dialog, R.id.btn_confirm);
        Steps.awaitToast("验证码错误");
        assertEquals(1, bind.qqState);
        assertTrue(((List<?>) Steps.user(server, "13800000001").get("auths")).size() == 1);
    }

    /** The code dialog: its mobile is the account's; send the code and confirm with it. */
    private void confirmWithCode() {
        View dialog = awaitDialog();
        type(dialog, R.id.et_identify, sendCode(server, "13800000001", () -> tap(dialog, R.id.btn_send_identify)));
        tap(dialog, R.id.btn_confirm);
    }

    private View awaitDialog() {
        // The dialog is a fragment whose view exists only once it is added and created. All three
        // checks must pass before its fields are read.
        AppHost.idleUntil(() -> bind.identifyDialog != null && bind.identifyDialog.getView() != null && bind.identifyDialog.isAdded(), 10000);
        CommonIdentifyDialog dialog = bind.identifyDialog;
        // The dialog's mobile is filled in from the account, not typed, and is checked before use.
        assertEquals("13800000001", dialog.mobileEt.getText().toString());
        return dialog.getView();
    }
}
