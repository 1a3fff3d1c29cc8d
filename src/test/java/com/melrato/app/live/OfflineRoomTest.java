package com.melrato.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.live.live_play.OfflinePlayActivity;
import com.melrato.app.bean.NetType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Job 28: the in-person class's video room, opened by the offlineLiveRoom route, plays the lesson's recording. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRoomTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** 冬令营第一天 of the bought winter camp (class 202), ended and recorded. */
    private OfflinePlayActivity room() {
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        Map<String, Object> extras = new HashMap<>();
        extras.put("classId", 202);
        extras.put("subclassId", 2021);
        extras.put("subIndex", 1);
        return AppHost.openFromMyCoursePage(main, "/offlineLiveRoom", extras);
    }

    private List<Map<String, Object>> watched() {
        return server.store.where("live_watch", "user_id", "10001");
    }

    @Test
    public void studentPlaysTheRecordingOfTheCampDay() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        OfflinePlayActivity room = room();
        // the replay's video id and its play token come from the server; then the play button shows
        View play = room.findViewById(R.id.iv_state_icon);
        AppHost.idleUntil(() -> room.playAuthResponse != null && play.isShown(), 10000);
        assertEquals("vod2021", room.playAuthResponse.data.video_id);
        play.performClick();
        AppHost.idleUntil(() -> room.videoView.isPlaying() && !watched().isEmpty(), 10000);
        // once prepared, the room tells the server the playback began
        assertEquals("playback", watched().get(0).get("kind"));
        assertEquals("2021", String.valueOf(watched().get(0).get("subclass_id")));
    }

    @Test
    public void aPlayTokenWithoutItsAuthShowsTheErrorViewInsteadOfWaiting() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        OfflinePlayActivity room = room();
        View play = room.findViewById(R.id.iv_state_icon);
        AppHost.idleUntil(() -> room.playAuthResponse != null && play.isShown(), 10000);
        // a token answer without play_auth leaves "playauth" out of the source the room builds
        room.videoView.setQualities(new ArrayList<>(List.of("LD")), new ArrayList<>(List.of("[encrypt]{\"vid\":\"vod2021\"}")));
        play.performClick();
        AppHost.awaitText(room, "视频加载失败，请重试");
        assertFalse(room.videoView.isPlaying());
    }

    @Test
    public void aRecordingNotBoughtOrPastItsDeadlineShowsNoVideo() throws Exception {
        server = LiveTestSupport.startServer();
        // the camp is not this student's: the server refuses the recording, no play token is asked for
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        AppHost.awaitText(room(), "暂无视频，请等待视频上传");
        assertFalse(server.requests().contains("GET lapi/v1/video/getVideoPlayAuth"));
        // the main screen behind signs this student in for the day once its ad is settled: the login screen drops the
        // session, so a sign-in sent after it would be answered NotLogin and clear the next student's session
        AppHost.idleUntil(() -> server.requests().contains("GET api/v1/Task/signin"), 10000);
        // the buyer's recordings could be watched until yesterday
        server.store.find("live_subclasses", "subclass_id", 2021).put("deadline_at", System.currentTimeMillis() / 1000 - 86400);
        AppHost.loginOnScreen("13800000001", "Student2026");
        OfflinePlayActivity room = room();
        AppHost.awaitText(room, "暂无视频，请等待视频上传");
        assertFalse(room.findViewById(R.id.iv_state_icon).isShown());
        assertFalse(server.requests().contains("GET lapi/v1/video/getVideoPlayAuth"));
        assertTrue(watched().isEmpty());
    }

    @Test
    public void aClosedRoomNoLongerHearsNetworkChanges() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        ActivityController<OfflinePlayActivity> room = Robolectric.buildActivity(OfflinePlayActivity.class,
                new Intent(AppHost.app(), OfflinePlayActivity.class).putExtra("classId", "202").putExtra("subClassId", "2021")).setup();
        AppHost.app().notifyNetChange(NetType.NET_TYPE_WIFI);
        room.pause().stop().destroy();
        // the student left the room: a switch to mobile data is no longer the room's to tell
        AppHost.app().notifyNetChange(NetType.NET_TYPE_MOBILE);
        assertNotEquals("WIFI已断开，切换至移动网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRecordingIsSeenAgainWhenTheStudentComesBack() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        ActivityController<OfflinePlayActivity> controller = Robolectric.buildActivity(OfflinePlayActivity.class,
                new Intent(AppHost.app(), OfflinePlayActivity.class).putExtra("classId", "202").putExtra("subClassId", "2021")).setup();
        OfflinePlayActivity room = controller.get();
        View play = room.findViewById(R.id.iv_state_icon);
        AppHost.idleUntil(() -> room.playAuthResponse != null && play.isShown(), 10000);
        play.performClick();
        AppHost.idleUntil(() -> room.videoView.isPlaying(), 10000);
        // the student leaves the app and comes back to the room
        controller.pause().stop().restart().resume();
        assertTrue(room.videoView.mTextureView.isShown());
    }
}
