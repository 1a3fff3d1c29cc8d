package com.melrato.app.live;

import static com.melrato.app.live.LiveTestSupport.awaitText;
import static com.melrato.app.live.LiveTestSupport.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.live.live_play.OfflinePlayActivity;
import com.melrato.app.videoplayer.aliyunplayer.AliyunLiveVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.router.PageRouter;
import stubserver.StubServer;

/** Job 28: the in-person class's video room, opened as the course pages open it (the native offlineLiveRoom route). */
@RunWith(RobolectricTestRunner.class)
public class OfflineRoomTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private OfflinePlayActivity open(int classId, int subclassId) {
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        Map<String, Object> extras = new HashMap<>();
        extras.put("classId", classId);
        extras.put("subclassId", subclassId);
        extras.put("subIndex", 0);
        assertTrue(PageRouter.route(main, PageRouter.SCHEME_NATIVE + "/offlineLiveRoom", extras));
        return LiveTestSupport.next(main);
    }

    @Test
    public void buyerGetsTheClassVideo() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        // 上海冬令营物理面授班, bought: its first day's recording is ready to play
        OfflinePlayActivity room = open(202, 2021);
        AppHost.idleUntil(() -> server.requests().contains("GET lapi/v1/video/getVideoPlayAuth"), 10000);
        AliyunLiveVideoView player = room.findViewById(R.id.video_view);
        AppHost.idleUntil(() -> player.qualityUrls != null && player.qualityUrls.get(0).contains("vod2021"), 10000);
        assertFalse(shows(room, "暂无视频"));
    }

    @Test
    public void videoOfAClassNotBoughtIsRefused() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        OfflinePlayActivity room = open(202, 2021);
        awaitText(room, "暂无视频，请等待视频上传");
        assertFalse(server.requests().contains("GET lapi/v1/video/getVideoPlayAuth"));
    }
}
