package com.melrato.app.live;

import static com.melrato.app.live.LiveTestSupport.awaitText;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.live.live_play.chat.ZhixinIMService;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.router.PageRouter;
import stubserver.Store;
import stubserver.StubServer;

/** Job 25: the live room, opened as the course pages open it (the native liveRoom route). */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private ZhixinIMService im;

    private LivePlayPadActivity enter(int classId, int subclassId, int isLive) {
        im = LiveTestSupport.imService();
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        Map<String, Object> extras = new HashMap<>();
        extras.put("classId", classId);
        extras.put("subclassId", subclassId);
        extras.put("islive", isLive);
        assertTrue(PageRouter.route(main, PageRouter.SCHEME_NATIVE + "/liveRoom", extras));
        return LiveTestSupport.next(main);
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
        LiveTestSupport.login("13800000001", "Student2026");
        // 第2讲 is on now; the student's PHY VIP-plus covers it
        LivePlayPadActivity room = enter(101, 1002, 1);
        awaitText(room, "动量守恒");
        ((EditText) room.findViewById(R.id.et_comment)).setText("老师，动量定理能再讲一遍吗");
        room.findViewById(R.id.btn_send).performClick();
        AppHost.idleUntil(() -> said("10001", "老师，动量定理能再讲一遍吗"), 10000);
        awaitText(room, "老师，动量定理能再讲一遍吗");
    }
}
