package com.melrato.app.live;

import static com.melrato.app.AppHost.awaitText;
import static com.melrato.app.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.live.live_play.chat.ZhixinIMService;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.PrefKeys;
import app.util.SpUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocketListener;
import stubserver.Store;
import stubserver.StubServer;

/** Jobs 25 and 52: the live room, opened as the course pages open it (the native liveRoom route), and its IM link. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private ZhixinIMService im;
    private MainActivity main;

    private LivePlayPadActivity enter(int classId, int subclassId, int isLive) {
        im = LiveTestSupport.imService();
        main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        // the main screen connects the IM service after login, long before any room opens
        AppHost.idleUntil(() -> {
            LiveTestSupport.forwardStarts(im);
            return im.getState() == ZhixinIMService.STATE_CONNECTED;
        }, 10000);
        Map<String, Object> extras = new HashMap<>();
        extras.put("classId", classId);
        extras.put("subclassId", subclassId);
        extras.put("islive", isLive);
        return AppHost.openFromMyCoursePage(main, "/liveRoom", extras);
    }

    private boolean said(String userId, String text) {
        for (Map<String, Object> row : server.store.where("live_room_messages", "RoomId", "room1002")) {
            if (Store.same(row.get("UserId"), userId) && text.equals(row.get("Message"))) return true;
        }
        return false;
    }

    @Test
    public void vipPlusStudentChatsInTheLiveClass() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        // 第2讲 is on now; the student's PHY VIP-plus covers it
        LivePlayPadActivity room = enter(101, 1002, 1);
        awaitText(room, "动量守恒");
        ((EditText) room.findViewById(R.id.et_comment)).setText("老师，动量定理能再讲一遍吗");
        room.findViewById(R.id.btn_send).performClick();
        AppHost.idleUntil(() -> said("10001", "老师，动量定理能再讲一遍吗"), 10000);
        awaitText(room, "老师，动量定理能再讲一遍吗");
        // the outline and ranking tabs open (turning to a tab hides its title's badge)
        AppHost.tap(room, "大纲");
        assertEquals(1, room.viewPager.getCurrentItem());
        AppHost.tap(room, "贡献榜");
        assertEquals(2, room.viewPager.getCurrentItem());
    }

    @Test
    public void onAPadBackLeavesFullscreenFirstAndThenTheRoom() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        LivePlayPadActivity room = enter(101, 1002, 1);
        awaitText(room, "动量守恒");
        room.findViewById(R.id.id_videoplayer_fullscreen).performClick();
        assertTrue(room.isFullScreen);
        room.handleBack();
        assertFalse(room.isFullScreen);
        assertFalse(room.isFinishing());
        room.handleBack();
        assertTrue(room.isFinishing());
    }

    @Test
    public void teacherMessageReachesTheRoomOverImAndAnotherDeviceSendsTheStudentOut() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        LivePlayPadActivity room = enter(101, 1002, 1);
        awaitText(room, "动量守恒");
        // the teacher writes from another device; the room's chat shows it once the student's connection joined the room
        String teacher = server.store.openSession("10002");
        long[] last = {0};
        AppHost.idleUntil(() -> {
            LiveTestSupport.forwardStarts(im);
            if (System.currentTimeMillis() - last[0] > 2000) {
                last[0] = System.currentTimeMillis();
                push(teacher, "大家注意看第三题");
            }
            return shows(room, "大家注意看第三题");
        }, 20000);
        assertTrue(im.getState() == ZhixinIMService.STATE_CONNECTED);
        // the same student connects from another device: the IM node sends this one off (op 20) and the app logs out
        new OkHttpClient().newWebSocket(new Request.Builder().url(SpUtil.getString(AppHost.app(), PrefKeys.KEY_BASE_IM_WS_URL))
                .header("Cookie", "Authorization=" + server.store.openSession("10001")).build(), new WebSocketListener() { });
        Intent[] kicked = {null};
        AppHost.idleUntil(() -> {
            Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
            if (next != null && MainActivity.LOGOUT_IM_ACTION.equals(next.getAction())) kicked[0] = next;
            return kicked[0] != null;
        }, 10000);
        main.onNewIntent(kicked[0]);
        assertFalse(AppHost.app().isRememberLogin());
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.visibleTexts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("您的账号超出最大登录数量限制，已退出！"), 10000);
    }

    @Test
    @Config(qualifiers = "w360dp-h1280dp") // the ranking's rows lay out only on a tall screen (the gift panel stays open)
    public void giftIsPaidInProtonsAndAProtonRechargeStaysUnpaid() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        LivePlayPadActivity room = enter(101, 1002, 1);
        // the room's gifts are on and the student may speak (the chat bar takes its taps only then): it offers them
        AppHost.idleUntil(() -> room.findViewById(R.id.iv_pad_gift).isShown() && room.chatFragment.canSpeak, 10000);
        room.findViewById(R.id.iv_pad_gift).performClick();
        awaitText(room, "鲜花");
        // the room sends a gift only once the panel shows the balance
        AppHost.idleUntil(() -> room.protonText.getText().length() > 0, 10000);
        AppHost.tap(room, "鲜花");
        AppHost.tap(room, "赠送");
        AppHost.idleUntil(() -> server.store.where("live_gift_sends", "user_id", "10001").size() == 1, 10000);
        // one proton less, on the server and in the panel
        awaitText(room, String.valueOf(((Number) server.store.find("users", "user_id", "10001").get("proton")).longValue()));
        // a recharge of protons goes to Ping++, which answers unpaid: the order stays unpaid and the room says so
        AppHost.tap(room, "充值");
        AppHost.idleUntil(() -> room.rechargeDialog.getDialog() != null && room.rechargeDialog.getDialog().isShowing(), 10000);
        View recharge = room.rechargeDialog.getDialog().getWindow().getDecorView();
        AppHost.tap(recharge, "¥ 1");
        recharge.findViewById(R.id.ll_wechat).performClick();
        Intent pay = AppHost.awaitStarted(room, 10000);
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, pay).create().get();
        shadowOf(room).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.visibleTexts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).toString().contains("未完成支付"), 10000);
        Map<String, Object> order = server.store.find("live_proton_orders", "order_no", room.rechargeDialog.pendingTag);
        assertEquals(1L, ((Number) order.get("state")).longValue());
        // 贡献榜 lists the sender's row under the seeded one: nick and protons given
        AppHost.tap(room, "贡献榜");
        AppHost.idleUntil(() -> AppHost.visibleTexts(room.contributionFragment.recyclerView)
                .equals(List.of("化学小王子", "5", "小明同学", "1")), 10000);
    }

    @Test
    public void aGiftCountPastWhatAnIntHoldsIsRefusedWithATip() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        LivePlayPadActivity room = enter(101, 1002, 1);
        AppHost.idleUntil(() -> room.findViewById(R.id.iv_pad_gift).isShown() && room.chatFragment.canSpeak, 10000);
        room.findViewById(R.id.iv_pad_gift).performClick();
        awaitText(room, "鲜花");
        // the student types a count of their own: ten billion is refused like 0, and the panel keeps its count
        room.giftNumText.performClick();
        room.giftNumPopup.getContentView().findViewById(R.id.tv_manual).performClick();
        room.chatInputBar.numberInput.setText("10000000000");
        room.chatInputBar.sendButton.performClick();
        AppHost.idleUntil(() -> ShadowToast.showedToast("请输入大于0的整数"), 10000);
        assertEquals("1", room.giftNumText.getText().toString());
    }

    private void push(String token, String text) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.hostUrl("imapi") + "v1/push/room").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("room=room1002&message_type=1&msg=" + URLEncoder.encode(text, "UTF-8") + "&tokenValue=" + token)
                        .getBytes(StandardCharsets.UTF_8));
            }
            http.getResponseCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
