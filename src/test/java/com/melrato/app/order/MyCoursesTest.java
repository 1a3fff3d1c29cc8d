/*
 * Follows students from their bought courses to single lessons, the timetable and paying for one
 * lesson, against a stub server whose store each test edits before or during the run. Lesson times
 * are moved relative to the current clock, so the replay, upcoming and past cases hold on any day
 * the tests run. OrdersTest supplies row builders and dialog helpers, and OrderSteps opens a
 * course's lesson list and runs payments. Screens are taken with next or awaitStarted as the app
 * starts them. The size qualifier gives the timetable room for a six-week month.
 */
package com.melrato.app.order;

import static com.melrato.app.AppHost.awaitText;
import static com.melrato.app.AppHost.next;
import static com.melrato.app.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.live.mycourse.MyCourseSubActivity;
import com.melrato.app.activity.live.timetable.LiveTimeTableAty;
import com.melrato.app.activity.payment.order.ChoosePaymentsAty;
import com.melrato.app.activity.payment.order.OrderConfirmAty;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.activity.user.mycourse.MyCourseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Map;

import app.util.CacheManager;
import stubserver.StubServer;

/** Job 24: my courses, a course's lessons (replay, or the expiry of a bought course) and the timetable. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp") // a month of six weeks leaves the timetable's day list room only on a phone taller than the default
public class MyCoursesTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void signingUpForABoughtCourseLeadsToMyCoursesAndItsReplay() throws Exception {
        server = AppHost.serveConsented();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        RouterActivity router = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://www.app.example/liveclass?id=103"))
                .setClass(AppHost.app(), RouterActivity.class));
        Activity course = next(router);
        awaitText(course, "有机化学专题班");
        // meanwhile the course is bought on another device
        long now = System.currentTimeMillis() / 1000;
        // A paid order for class 103 appears while the course page is open, so the page still
        // offers signing up though the server now counts the course as bought.
        server.store.table("live_orders").add(OrdersTest.row("order_no", "1790000000400009", "user_id", "10004", "state", 2,
                "product_type", 2, "title", "有机化学专题班", "order_at", now, "charge_at", now, "channel", "wx", "total_price", 19800,
                "real_price", 19800, "items", java.util.List.of(OrdersTest.row("order_no", "179000000040000901", "goods_id", 5103,
                        "goods_type", 2, "class_id", 103, "subclass_ids", java.util.List.of(1031, 1032), "real_price", 19800, "state", 2))));
        tap(course, "立报此课程");
        Activity confirm = next(course);
        awaitText(confirm, "有机化学专题班");
        tap(confirm, R.id.btn_confirm);
        // Confirming meets the server's answer that a paid order exists; accepting the dialog
        // leads on to my courses.
        OrdersTest.awaitDialog("当前列表存在支付课程订单！");
        OrdersTest.confirmDialog();
        MyCourseActivity courses = next(confirm);
        awaitText(courses, "有机化学专题班");
        tap(courses, "有机化学专题班");
        MyCourseSubActivity lessons = next(courses);
        awaitText(lessons, "已上的课");
        // The taught lessons' tab is where the replay of a finished lesson is listed.
        tap(lessons, "已上的课");
        awaitText(lessons, "有机合成路线拆解");
        tap(lessons, "有机合成路线拆解");
        Intent replay = AppHost.awaitStarted(lessons, 5000);
        // Only the started screen's class name is checked; the room itself is not created.
        assertTrue(replay.getComponent().getClassName(), replay.getComponent().getClassName().contains("LivePlay"));
    }

    @Test
    public void anExpiredCourseShowsItsValidityInsteadOfTheReplay() throws Exception {
        server = AppHost.serveConsented();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        MyCourseSubActivity lessons = OrderSteps.openMyCourse("高二化学系统班（已下线）");
        awaitText(lessons, "化学平衡");
        awaitText(lessons, "已过期");
        tap(lessons, "化学平衡");
        OrdersTest.awaitDialog("课程过期");
        // No screen is started: the expiry dialog shows instead of the replay.
        assertNull(shadowOf(lessons).getNextStartedActivity());
    }

    @Test
    public void anEndedInPersonLessonOpensItsRecordingFromTheTimetable() throws Exception {
        server = AppHost.serveConsented();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // The lesson moves to the 15th of last month at 9:00, so the timetable must go back one
        // month and the lesson has ended.
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        lastMonth.set(Calendar.HOUR_OF_DAY, 9);
        Map<String, Object> lesson = server.store.find("live_subclasses", "subclass_id", 2021);
        lesson.put("begin_at", lastMonth.getTimeInMillis() / 1000);
        // 8 * 3600 seconds makes an eight-hour camp day, still well in the past.
        lesson.put("end_at", lastMonth.getTimeInMillis() / 1000 + 8 * 3600);
        AppHost.loginOnScreen("13800000001", "Student2026");
        MyCourseActivity courses = AppHost.launch(new Intent(AppHost.app(), MyCourseActivity.class));
        awaitText(courses, "上海冬令营物理面授班");
        tap(courses, R.id.iv_calendar);
        LiveTimeTableAty timetable = next(courses);
        Calendar today = Calendar.getInstance();
        // The timetable opens on today; Calendar months start at 0, hence the +1, e.g. March reads
        // 3月.
        awaitText(timetable, (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日");
        tap(timetable, R.id.iv_previous_month);
        // The 15th is the day the lesson was moved to.
        tap(timetable, "15");
        awaitText(timetable, "冬令营第一天 录像");
        tap(timetable, "冬令营第一天 录像");
        Intent room = AppHost.awaitStarted(timetable, 5000);
        assertTrue(room.getComponent().getClassName(), room.getComponent().getClassName().endsWith("OfflinePlayActivity"));
    }

    @Test
    public void theTimetableShowsTodaysLessonsFromTheUsersCourses() throws Exception {
        server = AppHost.serveConsented();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Noon with minute 0 shows as 12:00, and 5400 seconds later, 90 minutes, gives the end
        // time 13:30.
        noon.set(Calendar.MINUTE, 0);
        Map<String, Object> lesson = server.store.find("live_subclasses", "subclass_id", 1041);
        lesson.put("begin_at", noon.getTimeInMillis() / 1000);
        lesson.put("end_at", noon.getTimeInMillis() / 1000 + 5400);
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        MyCourseActivity courses = AppHost.launch(new Intent(AppHost.app(), MyCourseActivity.class));
        awaitText(courses, "电磁学专题班");
        tap(courses, R.id.iv_calendar);
        LiveTimeTableAty timetable = next(courses);
        awaitText(timetable, "静电场");
        awaitText(timetable, "12:00-13:30");
        // The timetable also caches the user's lessons under user_livesubclass, and today's lesson
        // title is in that cache.
        assertTrue(CacheManager.getInstance(AppHost.app()).getString("user_livesubclass").contains("静电场"));
    }

    @Test
    public void theCoursesListKeepsItsItemsWhenTheSameListIsSetAgain() throws Exception {
        server = AppHost.serveConsented();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        MyCourseActivity courses = AppHost.launch(new Intent(AppHost.app(), MyCourseActivity.class));
        awaitText(courses, "电磁学专题班");
        int shown = courses.adapter.getItemCount();
        // the caller hands the list it passed before again, as after editing it in place
        courses.adapter.setItems(courses.adapter.items);
        // The count is unchanged: passing the same list object again does not empty the adapter.
        assertEquals(shown, courses.adapter.getItemCount());
    }

    @Test
    public void aRefreshAfterTheUpcomingLessonsAreTaughtShowsOneTab() throws Exception {
        server = AppHost.serveConsented();
        long now = System.currentTimeMillis() / 1000;
        // The order buys lessons 1001 and 1002 of class 101, while lesson 1003 is still listed as
        // upcoming.
        server.store.table("live_orders").add(OrdersTest.row("order_no", "1790000000100007", "user_id", "10001", "state", 2,
                "product_type", 2, "title", "高一物理竞赛·力学系统班", "order_at", now, "charge_at", now, "channel", "wx", "total_price", 19800,
                "real_price", 19800, "items", java.util.List.of(OrdersTest.row("order_no", "179000000010000701", "goods_id", 5101,
                        "goods_type", 2, "class_id", 101, "subclass_ids", java.util.List.of(1001, 1002), "real_price", 19800, "state", 2))));
        AppHost.loginOnScreen("13800000001", "Student2026");
        MyCourseSubActivity lessons = OrderSteps.openMyCourse("高一物理竞赛·力学系统班");
        awaitText(lessons, "第3讲 能量与功");
        assertTrue(AppHost.shows(lessons, "待上的课"));
        // the third lecture was given last week: no lesson is upcoming any more, and a pull to refresh shows one tab
        Map<String, Object> lesson = server.store.find("live_subclasses", "subclass_id", 1003);
        lesson.put("begin_at", now - 7 * 86400);
        lesson.put("end_at", now - 7 * 86400 + 5400);
        // autoRefresh returns whether a refresh started; idleUntil repeats the call until it does,
        // and the list reloads from the changed store.
        AppHost.idleUntil(() -> lessons.refreshLayout.autoRefresh(), 10000);
        awaitText(lessons, "全部课程");
        assertFalse(AppHost.shows(lessons, "待上的课"));
    }

    /** A lesson not bought yet is ordered from its course's lessons and paid by each kind of channel. */
    @Test
    public void anUnboughtLessonIsOrderedAndPaidFromMyCourses() throws Exception {
        server = AppHost.serveConsented();
        long now = System.currentTimeMillis() / 1000;
        server.store.table("live_orders").add(OrdersTest.row("order_no", "1790000000100006", "user_id", "10001", "state", 2,
                "product_type", 2, "title", "高一物理竞赛·力学系统班", "order_at", now, "charge_at", now, "channel", "wx", "total_price", 19800,
                "real_price", 19800, "items", java.util.List.of(OrdersTest.row("order_no", "179000000010000601", "goods_id", 5101,
                        "goods_type", 2, "class_id", 101, "subclass_ids", java.util.List.of(1001, 1002), "real_price", 19800, "state", 2))));
        AppHost.loginOnScreen("13800000001", "Student2026");
        // The count before the purchase lets the new order be picked by index, as the first row
        // added after these.
        int before = server.store.where("live_orders", "user_id", "10001").size();
        MyCourseSubActivity lessons = OrderSteps.openMyCourse("高一物理竞赛·力学系统班");
        awaitText(lessons, "第3讲 能量与功");
        tap(lessons, "第3讲 能量与功");
        OrderConfirmAty confirm = next(lessons);
        awaitText(confirm, "确认订单");
        // The single lesson is priced at ￥99 on its own.
        awaitText(confirm, "￥99");
        tap(confirm, R.id.btn_confirm);
        ChoosePaymentsAty pay = next(confirm);
        awaitText(pay, "还需支付￥99");
        // The stored map is kept, and its state is read after the payment attempt without another
        // lookup.
        Map<String, Object> order = server.store.where("live_orders", "user_id", "10001").get(before);
        tap(pay, "微信支付");
        tap(pay, R.id.btn_confirm);
        OrderSteps.runPayment(pay);
        OrderSteps.awaitToast("支付失败");
        // The failed WeChat payment leaves the order at state 1.
        assertEquals(1L, ((Number) order.get("state")).longValue());
        tap(pay, "支付宝扫码支付");
        tap(pay, R.id.btn_confirm);
        // The Alipay scan choice starts a separate QR screen, built here from the started intent
        // because the test must create it itself.
        Intent qr = AppHost.awaitStarted(pay, 10000);
        ActivityController<OtherPayActivity> qrScreen = Robolectric.buildActivity(OtherPayActivity.class, qr).setup();
        OtherPayActivity other = qrScreen.get();
        awaitText(other, "打开支付宝手机客户端扫下方二维码付款");
        tap(other, R.id.iv_back);
        qrScreen.pause().stop().destroy(); // as the system does once it finished: its poll of the unpaid order stops
        // The QR screen's result is handed back to the payment screen by hand, which then reports
        // the payment cancelled.
        shadowOf(pay).receiveResult(qr, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        OrderSteps.awaitToast("取消支付");
    }
}
