/*
 * Drives the order screens end to end against a stub server: each test starts the server through
 * AppHost.serveConsented, often seeds extra rows into its store, signs in on screen, then taps
 * through the activities. It checks both the texts shown and the store rows the app's requests
 * changed. The server field is the only state the tests share: each test sets it, and the @After
 * method stops it. The static helpers row, awaitDialog and confirmDialog are package-visible so
 * other tests in this package can build store rows and handle dialogs the same way.
 */
package com.melrato.app.order;

import static com.melrato.app.AppHost.awaitText;
import static com.melrato.app.AppHost.next;
import static com.melrato.app.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.live.mycourse.MyCourseSubActivity;
import com.melrato.app.activity.payment.order.OrderConfirmAty;
import com.melrato.app.activity.payment.order.OrderListAty;
import com.melrato.app.activity.payment.order.detail.OrderDetailAty;
import com.melrato.app.activity.payment.order.order_list.OrderDetailAty2;
import com.melrato.app.activity.payment.order.order_list.OrderListAty2;
import com.melrato.app.activity.payment.order.refund.InputExpressNoAty;
import com.melrato.app.activity.payment.order.refund.OrderRefundAty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Job 23: the order list, an order's detail, cancelling an unpaid order and asking for a refund. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Set at the start of every test; it stays null if a test fails before that, which is why stop
     * checks for null.
     */
    private StubServer server;

    @After
    public void stop() {
        // Stopping it here, after pass or fail, keeps one test's server and its store changes out
        // of the next test.
        if (server != null) server.stop();
    }

    /** The sub-order (item) of an order as the server keeps it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> item(String orderNo) {
        // Reads the first entry of the order's items list, so for an order with several sub-orders
        // only the first is checked.
        return ((List<Map<String, Object>>) server.store.find("live_orders", "order_no", orderNo).get("items")).get(0);
    }

    /**
     * Builds a store row from alternating keys and values: row("state", 2, "title", "x") gives
     * {state=2, title=x}. An odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1], a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new java.util.HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    /**
     * Waits until the latest dialog is showing and one of its visible texts equals the given text.
     * If the wait fails, it throws a new AssertionError naming the texts the dialog did show and
     * the latest toast.
     */
    static void awaitDialog(String text) {
        try {
            AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 10000);
        } catch (AssertionError e) {
            // The dialog may still be null here when nothing was shown, so the message prints null
            // instead of reading a window.
            Dialog dialog = ShadowDialog.getLatestDialog();
            throw new AssertionError("no \"" + text + "\" in " + (dialog == null ? null : AppHost.visibleTexts(dialog.getWindow().getDecorView()))
                    + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the dialog's view showing the text (the address check before an order with materials). */
    private static boolean tapInDialog(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given text; a text that
        // only contains it does not match.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            // AppHost.spaceTap is called before each click.
            AppHost.spaceTap();
            return view.performClick();
        }
        // If a match's click returns false, the search goes on to the later siblings, so a second
        // view with the same text can still be tapped.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapInDialog(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Only works on a MaterialDialog; the cancel dialog in the detail screen of the second test is
     * an AlertDialog and is confirmed through its own button instead.
     */
    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for the dialog to close so the next step sees the screen that follows the
        // confirmation, not the dialog.
        AppHost.idleUntil(() -> !dialog.isShowing(), 5000);
    }

    /** The paid tab of the order list, then the order's detail. */
    private OrderDetailAty2 openPaidOrder(String title) {
        // The count in the tab label is the number of paid orders the store holds for the
        // signed-in student; the materials test adds one and looks for 已支付(3).
        OrderListAty2 list = AppHost.launch(new Intent(AppHost.app(), OrderListAty2.class));
        awaitText(list, "已支付(2)");
        tap(list, "已支付(2)");
        awaitText(list, title);
        tap(list, title);
        OrderDetailAty2 detail = next(list);
        // Waiting for the status text makes sure the detail has loaded before the caller reads or
        // taps anything in it.
        awaitText(detail, "已支付");
        return detail;
    }

    @Test
    public void signingUpAgainLeadsToTheUnpaidOrderWhichIsCancelled() throws Exception {
        // Student 10004 starts with an unpaid order 1790000000400001 for course 101 in the store.
        server = AppHost.serveConsented();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        // Opens the course through the deep link, as a link from outside the app would, with
        // MainActivity already running beneath it.
        RouterActivity router = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://www.app.example/liveclass?id=101"))
                .setClass(AppHost.app(), RouterActivity.class));
        Activity course = next(router);
        awaitText(course, "原价￥297");
        tap(course, "原价报名");
        Activity confirm = next(course);
        awaitText(confirm, "高一物理竞赛·力学系统班");
        awaitText(confirm, "中山大道西55号"); // the materials' address, which the order needs
        tap(confirm, R.id.btn_confirm);
        awaitDialog("确认");
        // The dialog's 确认 is tapped through the view tree, since the dialog is not confirmed with
        // confirmDialog.
        tapInDialog(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        awaitDialog("当前列表存在支付课程订单！");
        // Confirming the 当前列表存在支付课程订单！ dialog leads to the order list instead of placing a second
        // order for the same course.
        confirmDialog();
        OrderListAty2 list = next(confirm);
        awaitText(list, "待支付(1)");
        awaitText(list, "去支付(2"); // placed five minutes ago: some 25 minutes of the payment window left
        tap(list, "高一物理竞赛·力学系统班");
        OrderDetailAty2 detail = next(list);
        awaitText(detail, "待支付");
        tap(detail, "取消");
        awaitDialog("确定");
        confirmDialog();
        awaitText(detail, "已取消");
        // The cancel has to reach the server, so the store row is checked as well as the 已取消 shown
        // on screen.
        assertEquals(6L, ((Number) server.store.find("live_orders", "order_no", "1790000000400001").get("state")).longValue());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // the course's later lessons lay out only on a phone taller than the default
    public void buyingALessonBoughtMeanwhileLeadsToItsPaidOrder() throws Exception {
        server = AppHost.serveConsented();
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        MyCourseSubActivity lessons = OrderSteps.openMyCourse("电磁学专题班");
        awaitText(lessons, "磁场");
        tap(lessons, "磁场");
        OrderConfirmAty confirm = next(lessons);
        awaitText(confirm, "还需支付￥89");
        // meanwhile the lesson is bought on another device
        long now = System.currentTimeMillis() / 1000;
        // Adds a paid order for the same student and lesson (subclass 1042, 8900 stored for the
        // ￥89 shown) after the confirm screen has loaded, so the app only learns of it when it
        // submits.
        server.store.table("live_orders").add(row("order_no", "1790000000400010", "user_id", "10004", "state", 2, "product_type", 2,
                "title", "电磁学专题班", "order_at", now, "charge_at", now, "channel", "wx", "total_price", 8900, "real_price", 8900,
                "items", List.of(row("order_no", "179000000040001001", "goods_id", 5104, "goods_type", 2, "class_id", 104,
                        "subclass_ids", List.of(1042), "real_price", 8900, "state", 2))));
        tap(confirm, R.id.btn_confirm);
        awaitDialog("该商品已有订单，请勿重复购买");
        confirmDialog();
        OrderListAty list = next(confirm);
        awaitText(list, "电磁学专题班"); // the newest order comes first
        tap(list, "电磁学专题班");
        OrderDetailAty detail = next(list);
        awaitText(detail, "订单已完成!");
        assertTrue(AppHost.visibleTexts(detail.getWindow().getDecorView()).contains("￥89")); // 课程总价 and 实付金额 in yuan, not ￥8900
        assertFalse(AppHost.shows(detail, "去支付")); // a paid order offers its lesson, not the payment
        tap(detail, "观看直播");
        // The lesson's page is only checked by the class name of the started activity; the
        // assertion message is that name.
        Intent page = AppHost.awaitStarted(detail, 5000);
        assertTrue(page.getComponent().getClassName(), page.getComponent().getClassName().contains("Flutter"));
        // the list holds every state: the unpaid order's detail offers the payment, and its cancel is kept
        tap(list, "高一物理竞赛·力学系统班");
        OrderDetailAty unpaid = next(list);
        awaitText(unpaid, "去支付");
        assertTrue(AppHost.visibleTexts(unpaid.getWindow().getDecorView()).contains("还需支付￥297"));
        tap(unpaid, R.id.tv_cancel);
        awaitDialog("确定取消此订单?");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the store, not the screen, for the cancel request to arrive; state 6 is the
        // same value the first test checks after its cancel.
        AppHost.idleUntil(() -> ((Number) server.store.find("live_orders", "order_no", "1790000000400001").get("state")).longValue() == 6, 10000);
    }

    @Test
    public void refundOfTheLessonNotYetBegunIsAccepted() throws Exception {
        server = AppHost.serveConsented();
        AppHost.loginOnScreen("13800000001", "Student2026");
        OrderDetailAty2 detail = openPaidOrder("有机化学专题班");
        // 有效期: the later deadline of the two lessons bought
        long deadline = ((Number) server.store.find("live_subclasses", "subclass_id", 1032).get("deadline_at")).longValue();
        awaitText(detail, "有效期：" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(deadline * 1000)));
        tap(detail, "申请退款");
        OrderRefundAty refund = next(detail);
        awaitText(refund, "退还金额：￥99");
        tap(refund, R.id.btn_confirm);
        awaitDialog("退款成功");
        // State 4 and a refund_money of 9900 go with the ￥99 the refund screen showed, the same
        // 100-to-1 scale as the prices.
        assertEquals(4L, ((Number) item("1790000000100001").get("state")).longValue());
        assertEquals(9900L, ((Number) item("1790000000100001").get("refund_money")).longValue());
    }

    @Test
    public void refundIsRefusedOnceEveryLessonHasBegun() throws Exception {
        server = AppHost.serveConsented();
        // Moves lesson 1032's start one hour into the past before sign-in, so the app reads it as
        // already begun.
        server.store.find("live_subclasses", "subclass_id", 1032).put("begin_at", System.currentTimeMillis() / 1000 - 3600);
        AppHost.loginOnScreen("13800000001", "Student2026");
        OrderDetailAty2 detail = openPaidOrder("有机化学专题班");
        tap(detail, "申请退款");
        awaitDialog("退款失败");
        // The refusal leaves the sub-order at state 2, unchanged.
        assertEquals(2L, ((Number) item("1790000000100001").get("state")).longValue());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // the address row lays out only on a phone taller than the default
    public void refundWithMaterialsWaitsForTheirTrackingNumber() throws Exception {
        // The seeded row carries address_id 1, the address the detail is expected to show.
        server = AppHost.serveConsented();
        long now = System.currentTimeMillis() / 1000;
        // the last lesson of the mechanics course, bought yesterday; the course sends a handout
        server.store.table("live_orders").add(row("order_no", "1790000000100005", "user_id", "10001", "state", 2, "product_type", 2,
                "title", "高一物理竞赛·力学系统班", "order_at", now - 86400, "charge_at", now - 86400, "channel", "alipay",
                "total_price", 9900, "real_price", 9900, "address_id", 1,
                "items", List.of(row("order_no", "179000000010000501", "goods_id", 5101,
                        "goods_type", 2, "class_id", 101, "subclass_ids", List.of(1003), "real_price", 9900, "state", 2))));
        // With this third paid order the tab count becomes 3.
        AppHost.loginOnScreen("13800000001", "Student2026");
        OrderListAty2 list = AppHost.launch(new Intent(AppHost.app(), OrderListAty2.class));
        awaitText(list, "已支付(3)");
        tap(list, "已支付(3)");
        awaitText(list, "高一物理竞赛·力学系统班");
        tap(list, "高一物理竞赛·力学系统班");
        OrderDetailAty2 detail = next(list);
        awaitText(detail, "北京市北京市西城区新街口外大街19号院3号楼501"); // the address the handout goes to
        awaitText(detail, "申请退款");
        tap(detail, "申请退款");
        InputExpressNoAty express = next(detail);
        EditText number = express.findViewById(R.id.et_edtitext);
        number.setText("SF12");
        // "SF12" leaves the confirm button disabled, while "SF1234567890" is accepted and the flow
        // goes on to the refund screen.
        assertEquals(false, express.findViewById(R.id.btn_confirm).isEnabled());
        number.setText("SF1234567890");
        tap(express, R.id.btn_confirm);
        OrderRefundAty refund = next(express);
        awaitText(refund, "退还金额：￥99");
        tap(refund, R.id.btn_confirm);
        awaitDialog("退款说明");
        assertEquals("SF1234567890", item("1790000000100005").get("express_no"));
        // The tracking number is kept on the sub-order, whose state becomes 8 and not the 4 of a
        // refund without materials.
        assertEquals(8L, ((Number) item("1790000000100005").get("state")).longValue());
    }

    @Test
    public void aPaidCampShowsItsClassPermit() throws Exception {
        server = AppHost.serveConsented();
        long now = System.currentTimeMillis() / 1000;
        // The camp begins in 864000 s (10 days) and ends in 1296000 s (15 days), so it is still to
        // come.
        server.store.table("live_classes").add(row("class_id", 301, "goods_id", 5301, "goods_type", 1, "subject", "杭州物理暑期营",
                "can_refund", 0, "begin_at", now + 864000, "end_at", now + 1296000, "online", 1, "place", "杭州市西湖区文三路90号"));
        // The sub-order has seat_x 4 and seat_y 3; the screens are expected to show them as
        // 第3排第5列.
        server.store.table("live_orders").add(row("order_no", "1790000000100006", "user_id", "10001", "state", 2, "product_type", 1,
                "title", "杭州物理暑期营", "order_at", now - 3600, "charge_at", now - 3600, "channel", "wx", "total_price", 3800,
                "real_price", 3800, "items", List.of(row("order_no", "179000000010000601", "goods_id", 5301, "goods_type", 1,
                        "class_id", 301, "real_price", 3800, "state", 2, "seat_x", 4, "seat_y", 3))));
        AppHost.loginOnScreen("13800000001", "Student2026");
        OrderListAty2 list = AppHost.launch(new Intent(AppHost.app(), OrderListAty2.class));
        awaitText(list, "杭州物理暑期营");
        tap(list, "杭州物理暑期营");
        OrderDetailAty2 detail = next(list);
        awaitText(detail, "座位：第3排第5列");
        tap(detail, "电子听课证");
        Activity permit = next(detail);
        awaitText(permit, "李明");
        awaitText(permit, "13800000001");
        awaitText(permit, "第3排第5列");
        awaitText(permit, "杭州市西湖区文三路90号");
        // The permit screen writes qrcode.jpg into its external cache; the test waits until that
        // file is non-empty.
        AppHost.idleUntil(() -> new java.io.File(permit.getExternalCacheDir(), "qrcode.jpg").length() > 0, 5000);
    }

    /** More than a page of orders; pulling up at the end of the list brings the next page. */
    @Test
    public void theOrderListLoadsItsNextPageAtTheBottom() throws Exception {
        server = AppHost.serveConsented();
        long now = System.currentTimeMillis() / 1000;
        // twenty newer cancelled orders fill the first page; the three seeded ones come on the second
        for (int i = 0; i < 20; i++) {
            // For i from 0 to 19 the order numbers run from 1790000000400210 to 1790000000400229,
            // and order_at goes down by one second each, so i = 0 is the newest.
            server.store.table("live_orders").add(row("order_no", "17900000004002" + (10 + i), "user_id", "10004", "state", 6,
                    "product_type", 2, "title", "有机化学专题班", "order_at", now - i, "charge_at", 0L, "channel", "", "total_price", 19800,
                    "real_price", 19800, "items", List.of(row("order_no", "17900000004002" + (10 + i) + "01", "goods_id", 5103,
                            "goods_type", 2, "class_id", 103, "real_price", 19800, "state", 6))));
        }
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        OrderListAty list = AppHost.launch(new Intent(AppHost.app(), OrderListAty.class));
        awaitText(list, "有机化学专题班");
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Lets the main looper run for one second so the first page's refresh has settled before
        // the pull-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the refresh spinner closes
        // as a person scrolls to the end of the first page and pulls it up
        recycler.scrollBy(0, 100000);
        View layout = list.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        // The drag is dispatched to the refresh layout: a press at its centre, 20 moves of 20 px
        // each up to 400 px above it, then a release at 500 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 20; dy <= 400; dy += 20) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
        // 23 rows is 20 seeded orders plus the student's three from the store, so the second page
        // has arrived.
        AppHost.idleUntil(() -> recycler.getAdapter().getItemCount() >= 23, 10000);
        recycler.scrollBy(0, 100000);
        // After scrolling to the new end, the oldest seeded order's title is expected to show.
        awaitText(list, "高二化学系统班（已下线）");
    }

    /** An order of two courses at different prices lists each course at its own price. */
    @Test
    public void aMixedLiveOrderListsEachCourseAtItsOwnPrice() throws Exception {
        server = AppHost.serveConsented();
        long now = System.currentTimeMillis() / 1000;
        // The total 28700 is the sum of the two sub-orders, 19800 and 8900, which the detail
        // should show as ￥198 and ￥89.
        server.store.table("live_orders").add(row("order_no", "1790000000400011", "user_id", "10004", "state", 2, "product_type", 7,
                "title", "物理联报", "order_at", now, "charge_at", now, "channel", "wx", "total_price", 28700, "real_price", 28700,
                "items", List.of(row("order_no", "179000000040001101", "goods_id", 5101, "goods_type", 2, "class_id", 101,
                                "real_price", 19800, "state", 2),
                        row("order_no", "179000000040001102", "goods_id", 5104, "goods_type", 2, "class_id", 104,
                                "real_price", 8900, "state", 2))));
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        OrderListAty list = AppHost.launch(new Intent(AppHost.app(), OrderListAty.class));
        awaitText(list, "物理联报");
        tap(list, "物理联报");
        OrderDetailAty detail = next(list);
        awaitText(detail, "电磁学专题班");
        awaitText(detail, "￥198\n");
        awaitText(detail, "￥89\n");
    }
}
