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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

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
        long now = System.currentTimeMillis() / 1000;
        saveReplay(501, "v-valid", "第1讲 电场", now + 86400);
        saveReplay(502, "v-expired", "第2讲 磁场", now - 60);
        // the system would create the download service and hand its binder to the screen
        ZXDownloadService service = Robolectric.buildService(ZXDownloadService.class).create().get();
        org.robolectric.Shadows.shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHost.app(), ZXDownloadService.class), service.onBind(new Intent()));
        NewOfflineVideosAty screen = AppHost.launch(new Intent(AppHost.app(), NewOfflineVideosAty.class).putExtra("whitchTab", 1));
        RecyclerView list = replayList(screen.getWindow().getDecorView());
        OfflineVideoAdapter adapter = (OfflineVideoAdapter) list.getAdapter();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.findViewHolderForAdapterPosition(adapter.findPositionByVid("v-expired")).itemView.performClick();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.getContentView().getText().toString().startsWith("课程观看有效期已到"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity());

        list.findViewHolderForAdapterPosition(adapter.findPositionByVid("v-valid")).itemView.performClick();
        Intent play = AppHost.awaitStarted(screen, 3000);
        assertEquals(ZXPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v-valid", ((OfflieVideoBean) play.getSerializableExtra("bean")).getVid());
        // the player takes the downloaded file and plays it on the player stand-in
        ZXPlayerActivity player = AppHost.launch(play);
        AppHost.idleUntil(() -> player.videoView.isPlaying(), 3000);
        assertEquals(new File(AppHost.app().getFilesDir(), "v-valid.mp4").getAbsolutePath(), player.videoView.mPlayer.mUrl);
        assertEquals("第1讲 电场", player.videoView.getViewHolder().getTitleView().getText().toString());
    }

    /** Stores a finished replay download as the download service leaves it. */
    private static void saveReplay(int subClassId, String vid, String name, long deadline) throws Exception {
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
    }

    private static RecyclerView replayList(View view) {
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
