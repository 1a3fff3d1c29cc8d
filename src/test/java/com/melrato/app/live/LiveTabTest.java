package com.melrato.app.live;

import static com.melrato.app.AppHost.awaitText;
import static com.melrato.app.AppHost.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 14: the Live tab, the first tab of the main screen, lists the courses of the subject or grade by type. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void liveTabListsTheSystemCoursesOfTheSubject() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        awaitText(main, "系统课");
        awaitText(main, "高一物理竞赛·力学系统班");
        // the chemistry course is another subject's
        assertFalse(shows(main, "有机化学专题班"));
        // 课内 starts on 初一; a grade picked lists its courses of the type chosen first (直播课)
        AppHost.idleUntil(() -> !app.util.SpUtil.readString(main, "KEY_SOLVIVEL_NAVIGATE").isEmpty(), 10000);
        AppHost.tap(main, R.id.tv_title2);
        awaitText(main, "初一");
        assertFalse(shows(main, "高一物理竞赛·力学系统班"));
        AppHost.tap(main, "初一");
        AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "高一");
        awaitText(main, "高一物理竞赛·力学系统班");
        // 面授课 of 高一: the in-person card with its price; a tap opens the course's Flutter detail as an in-person one
        AppHost.tap(main, "面授课");
        awaitText(main, "北京暑期物理集训营（面授）");
        awaitText(main, "￥5998");
        AppHost.tap(main, "北京暑期物理集训营（面授）");
        String page = String.join("\n", AppHost.visibleTexts(AppHost.launch(AppHost.awaitStarted(main, 5000)).getWindow().getDecorView()));
        assertTrue(page, page.startsWith("Flutter page: courseDetail") && page.contains("goodsType=5"));
    }
}
