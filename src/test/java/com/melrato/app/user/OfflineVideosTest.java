/*
 * Robolectric tests of the offline videos screen. saveReplay writes a 500-byte file and a matching
 * finished OfflieVideoBean row through LitePal, and openReplays binds a ZXDownloadService instance
 * before opening the replay tab. The tests then act on the laid-out RecyclerView found by
 * replayList: tapping rows, feeding a download straight into the service, or checking a group in
 * edit mode. Results are read from started intents, the latest dialog, the database rows and the
 * adapter.
 */
package com.melrato.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.ZXPlayerActivity;
import com.melrato.app.activity.user.offline.NewOfflineVideosAty;
import com.melrato.app.adapter.offline.OfflineVideoAdapter;
import com.melrato.app.bean.db.OfflieVideoBean;
import com.melrato.app.function.download.ZXDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.shared.core.util.video.aliyun.download.AliyunDownloader;

import stubserver.StubServer;

/** Job 29: a downloaded replay plays while its watch period runs; once the period is over it cannot be played, and a delete is offered. */
@RunWith(RobolectricTestRunner.class)
public class OfflineVideosTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        AppHost.login("13800000001", "Student2026");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void expiredReplayIsNotPlayedButAValidOneIs() throws Exception {
        // Seconds, the same unit as deadline_at.
        long now = System.currentTimeMillis() / 1000;
        // One deadline falls 86400 s (a day) ahead, the other 60 s behind, so one replay is valid
        // and one has expired.
        saveReplay(501, "v-valid", "第1讲 电场", now + 86400);
        saveReplay(502, "v-expired", "第2讲 磁场", now - 60);
        NewOfflineVideosAty screen = openReplays();
        RecyclerView list = replayList(screen.getWindow().getDecorView());
        OfflineVideoAdapter adapter = (OfflineVideoAdapter) list.getAdapter();
        // RecyclerView builds its view holders only on layout, so it is laid out by hand before
        // findViewHolderForAdapterPosition is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // findPositionByVid maps the video id to its adapter position.
        list.findViewHolderForAdapterPosition(adapter.findPositionByVid("v-expired")).itemView.performClick();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.getContentView().getText().toString().startsWith("课程观看有效期已到"));
        // A null next started activity shows that the expired row did not start the player.
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity());

        list.findViewHolderForAdapterPosition(adapter.findPositionByVid("v-valid")).itemView.performClick();
        Intent play = AppHost.awaitStarted(screen, 3000);
        assertEquals(ZXPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The intent carries the whole saved bean under "bean".
        assertEquals("v-valid", ((OfflieVideoBean) play.getSerializableExtra("bean")).getVid());
        // the player takes the downloaded file and plays it on the player stand-in
        ZXPlayerActivity player = AppHost.launch(play);
        AppHost.idleUntil(() -> player.videoView.isPlaying(), 3000);
        // The player's URL is the same path that saveReplay wrote.
        assertEquals(new File(AppHost.app().getFilesDir(), "v-valid.mp4").getAbsolutePath(), player.videoView.mPlayer.mUrl);
        assertEquals("第1讲 电场", player.videoView.getViewHolder().getTitleView().getText().toString());
    }

    @Test
    public void aFailedDownloadMarksOnlyItsOwnQualityOfTheVideo() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // the same recording kept in two qualities: 流畅 downloaded in full, 标清 fetched now
        OfflieVideoBean smooth = saveReplay(601, "v-twice", "第3讲 电路", now + 86400);
        // The first row is saved again with the encrypt and quality fields added, so the two rows
        // differ only in c_id, quality and file data.
        smooth.setIs_encrypt(1);
        smooth.setQuality("FD");
        smooth.save();
        // The second quality shares the vid, so only c_id (601 or 602) tells the two apart in the
        // database and the list.
        OfflieVideoBean standard = new OfflieVideoBean();
        standard.setC_id(602);
        standard.setParent_id(50);
        standard.setVid("v-twice");
        standard.setName("第3讲 电路");
        standard.setType("liveback");
        standard.setParent_name("电磁学系统班");
        standard.setDeadline_at(now + 86400);
        standard.setIs_encrypt(1);
        standard.setQuality("LD");
        standard.setPlay_auth("auth-v-twice");
        standard.save();
        // The controller is kept so the service can be destroyed at the end of the test.
        ServiceController<ZXDownloadService> controller = Robolectric.buildService(ZXDownloadService.class).create();
        ZXDownloadService service = controller.get();
        // Registers the service's binder so any bindService call for ZXDownloadService receives
        // it, as a system bind would.
        org.robolectric.Shadows.shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHost.app(), ZXDownloadService.class), service.onBind(new Intent()));
        // The "whitchTab" extra of 1 opens the replay tab, as in openReplays.
        NewOfflineVideosAty screen = AppHost.launch(new Intent(AppHost.app(), NewOfflineVideosAty.class).putExtra("whitchTab", 1));
        OfflineVideoAdapter adapter = (OfflineVideoAdapter) replayList(screen.getWindow().getDecorView()).getAdapter();

        // the video service can't be reached here, so the 标清 download fails
        service.onStartCommand(new Intent("ali_video_download").putExtra("info", standard), 0, 1);
        // The error queue is matched by vid only, which both qualities share. The checks that
        // follow by c_id show which row was marked.
        AppHost.idleUntil(() -> AliyunDownloader.getInstance(AppHost.app()).getErrorQueue().stream()
                .anyMatch(task -> "v-twice".equals(task.getVid())), 3000);
        assertEquals(1, DataSupport.where("c_id=?", "602").findFirst(OfflieVideoBean.class).getIs_error());
        assertEquals(0, DataSupport.where("c_id=?", "601").findFirst(OfflieVideoBean.class).getIs_error());
        // the list marks the 标清 row failed and leaves the downloaded 流畅 one as it was
        int rows = 0;
        // Entries for which getVideo returns null are skipped, and each remaining video row must
        // show the error flag only for c_id 602.
        for (int i = 0; i < adapter.getData().size(); i++) {
            OfflieVideoBean row = adapter.getVideo(i);
            if (row == null) continue;
            assertEquals(row.getC_id() == 602 ? 1 : 0, row.getIs_error());
            rows++;
        }
        // Exactly the two saved videos appear as video rows.
        assertEquals(2, rows);
        controller.destroy();
    }

    @Test
    public void theGroupCheckInEditModeSelectsEveryVideoOfTheGroup() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        saveReplay(701, "v-optics", "第4讲 光学", now + 86400);
        saveReplay(702, "v-heat", "第5讲 热学", now + 86400);
        NewOfflineVideosAty screen = openReplays();
        RecyclerView list = replayList(screen.getWindow().getDecorView());
        OfflineVideoAdapter adapter = (OfflineVideoAdapter) list.getAdapter();
        // Edit mode is switched on before layout, so the rows are bound in edit mode.
        AppHost.tap(screen, R.id.tv_edit);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // the group's check icon selects both of its videos
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_title_check).performClick();
        assertEquals(2, adapter.getSelectedCount());
    }

    /** Opens the replays tab, with the download service bound as the system would bind it. */
    private static NewOfflineVideosAty openReplays() {
        ZXDownloadService service = Robolectric.buildService(ZXDownloadService.class).create().get();
        org.robolectric.Shadows.shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHost.app(), ZXDownloadService.class), service.onBind(new Intent()));
        return AppHost.launch(new Intent(AppHost.app(), NewOfflineVideosAty.class).putExtra("whitchTab", 1));
    }

    /** Stores a finished replay download as the download service leaves it. */
    private static OfflieVideoBean saveReplay(int subClassId, String vid, String name, long deadline) throws Exception {
        // 500 zero bytes, equal to total_size and downloaded_size below, so the download reads as
        // complete.
        File file = new File(AppHost.app().getFilesDir(), vid + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[500]);
        }
        OfflieVideoBean bean = new OfflieVideoBean();
        bean.setC_id(subClassId);
        bean.setParent_id(50);
        bean.setVid(vid);
        bean.setName(name);
        bean.setType("liveback");
        bean.setParent_name("电磁学系统班");
        bean.setFile_path(file.getAbsolutePath());
        bean.setTotal_size(500);
        bean.setDownloaded_size(500);
        bean.setDeadline_at(deadline);
        bean.save();
        return bean;
    }

    private static RecyclerView replayList(View view) {
        // Accepts only a RecyclerView with an OfflineVideoAdapter that has at least one item,
        // searching depth-first. It returns null if the list has not loaded any rows yet.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof OfflineVideoAdapter
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = replayList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
