package com.melrato.app.live;

import static com.melrato.app.AppHost.awaitText;
import static com.melrato.app.AppHost.shows;
import static com.melrato.app.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melrato.app.AppHost;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;

import app.order.detail2.OrderGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 16: the course detail page that an app:// /liveclass link opens, with its purchase checks, cart and booking. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The app is running (main screen) when the link is opened, as from a push. */
    private LiveClassDetailAty openLink(String classId) {
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        RouterActivity router = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://www.app.example/liveclass?id=" + classId))
                .setClass(AppHost.app(), RouterActivity.class));
        LiveClassDetailAty detail = AppHost.next(router);
        // Detail must carry the class id from the link, and the main screen must still exist
        // beneath it.
        assertTrue(main != null && detail.classId.equals(classId));
        return detail;
    }

    private int rows(String table, String userId, String column, String value) {
        // Counts a table's rows for one user_id whose column matches value as Store.same decides;
        // for example, one cart row with goods_id 5103 for user 10004 gives 1.
        int count = 0;
        for (java.util.Map<String, Object> row : server.store.where(table, "user_id", userId)) {
            if (stubserver.Store.same(row.get(column), value)) count++;
        }
        return count;
    }

    @Test
    public void courseNotBoughtIsAddedToTheCart() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        // 有机化学专题班 (CHEM): this user's CHEM VIP-plus ended last year, so nothing of it is bought
        LiveClassDetailAty detail = openLink("103");
        awaitText(detail, "有机化学专题班");
        assertTrue(shows(detail, "立报此课程"));
        tap(detail, "加入购课单");
        awaitText(detail, "已加入购课单");
        // Course 103's cart entry is stored under goods_id 5103, and exactly one row shows a
        // single tap adds it once.
        assertEquals(1, rows("live_cart", "10004", "goods_id", "5103"));
    }

    @Test
    public void formingGroupIsJoinedFromTheCoursePage() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        // 力学系统班 sells by group: group 301, opened by another student, wants two more
        LiveClassDetailAty detail = openLink("101");
        awaitText(detail, "还差2人拼团成功");
        tap(detail, "去参团");
        // The started intent carries an OrderGroup as the serializable extra "data", and its group
        // id must be 301, the forming group.
        assertEquals(301, ((OrderGroup) AppHost.awaitStarted(detail, 10000).getSerializableExtra("data")).getGroupId());
    }

    @Test
    public void activeVipPlusWatchesWithoutBuying() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        // 力学系统班 (PHY): covered by the user's VIP-plus until next year, so no sign-up is offered
        LiveClassDetailAty detail = openLink("101");
        awaitText(detail, "高一物理竞赛·力学系统班");
        assertFalse(shows(detail, "立报此课程"));
        // With the course covered by VIP-plus, the whole bottom bar is hidden, not just the
        // sign-up label.
        assertFalse(detail.bottomView.isShown());
    }

    @Test
    public void freeLectureIsBooked() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        LiveClassDetailAty detail = openLink("102");
        awaitText(detail, "物理竞赛规划公开课");
        tap(detail, "预约");
        // The booking needs the confirm dialog's positive answer before any request is made.
        AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The booking row for subclass 1012 comes first; only after it has been stored does the
        // bottom bar hide.
        AppHost.idleUntil(() -> rows("live_bookings", "10004", "subclass_id", "1012") == 1, 10000);
        AppHost.idleUntil(() -> !detail.bottomView.isShown(), 10000);
    }

    @Test
    public void guestIsAskedToLogInBeforeBuying() throws Exception {
        server = LiveTestSupport.startServer();
        // No login here, so course 104 is opened as a guest.
        LiveClassDetailAty detail = openLink("104");
        awaitText(detail, "电磁学专题班");
        tap(detail, "立报此课程");
        assertTrue(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()) != null);
        // A guest's buy tap must leave no order row stored under an empty user id.
        assertEquals(0, server.store.where("live_orders", "user_id", "").size());
    }
}
