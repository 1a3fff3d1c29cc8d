/*
 * Walks two purchase paths that both start on a course page reached through the router's liveclass
 * deep link. openCourse logs in, launches the main screen, sends the deep link to RouterActivity
 * and waits for the course title on the detail screen it starts. From there the cart test deletes
 * one cart course and checks out the other. The bundle test checks that the bundle's discounted
 * total carries into the order confirmation. Each screen is taken with next from the one before,
 * so the steps follow the order in which the app starts its screens.
 */
package com.melrato.app.order;

import static com.melrato.app.AppHost.awaitText;
import static com.melrato.app.AppHost.next;
import static com.melrato.app.AppHost.tap;

import android.content.Intent;
import android.net.Uri;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.payment.order.ShoppingCartAty;
import com.melrato.app.activity.payment.order.UnionActivity;
import com.melrato.app.activity.payment.order.order_confirm.OrderConfirmAty2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** Jobs 18 and 19: the shopping cart and the bundle (联报) purchase, both opened from a course page. */
@RunWith(RobolectricTestRunner.class)
public class CartAndUnionTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private LiveClassDetailAty openCourse(String mobile, String password, String classId, String title) throws Exception {
        AppHost.loginOnScreen(mobile, password);
        AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        // The deep link carries the class id in its id query; RouterActivity starts the course
        // detail screen, which next picks up.
        RouterActivity router = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://www.app.example/liveclass?id=" + classId))
                .setClass(AppHost.app(), RouterActivity.class));
        LiveClassDetailAty detail = next(router);
        // Waiting for the title makes sure the course data has loaded before any tap.
        awaitText(detail, title);
        return detail;
    }

    @Test
    public void cartCourseGoesToTheOrder() throws Exception {
        server = AppHost.serveConsented();
        // a second course in the cart, deleted first: after the delete a tick counts toward the checkout again
        server.store.table("live_cart").add(new HashMap<>(Map.of("user_id", "10001", "goods_id", 5101, "goods_type", 2,
                "in_cart_at", System.currentTimeMillis() / 1000, "created_way", 0)));
        LiveClassDetailAty detail = openCourse("13800000001", "Student2026", "106", "高中生物系统班");
        tap(detail, R.id.cartview);
        ShoppingCartAty cart = next(detail);
        awaitText(cart, "高一物理竞赛·力学系统班");
        tap(cart, "编辑");
        // In edit mode a tap ticks the course for deletion; btn_confirm then deletes it after a
        // confirmation dialog.
        tap(cart, "高一物理竞赛·力学系统班");
        tap(cart, R.id.btn_confirm);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The deletion is sent to the server, so the list is polled until the deleted course is
        // gone.
        AppHost.idleUntil(() -> !AppHost.shows(cart, "高一物理竞赛·力学系统班"), 10000);
        awaitText(cart, "高中生物系统班");
        awaitText(cart, "￥158");
        tap(cart, "高中生物系统班");
        // Ticking the one course left makes the total its own price, ￥158.
        awaitText(cart, "合计:￥158");
        tap(cart, R.id.btn_confirm);
        OrderConfirmAty2 confirm = next(cart);
        awaitText(confirm, "高中生物系统班");
    }

    @Test
    public void bundleOfTwoCoursesGoesToTheOrder() throws Exception {
        server = AppHost.serveConsented();
        // one who bought neither course: the seed's newcomer, with a role chosen (else the main screen asks for one first)
        server.store.find("users", "user_id", "10003").put("role", 3);
        LiveClassDetailAty detail = openCourse("13800000003", "Newbie2026", "104", "电磁学专题班");
        // For this course the button starts the bundle screen, as the next call shows.
        tap(detail, R.id.tv_add_to_shopping_cart);
        UnionActivity union = next(detail);
        // both courses of the bundle, 9折: (297 + 267) x 0.9
        awaitText(union, "合计:￥507.6");
        tap(union, "去结算");
        OrderConfirmAty2 confirm = next(union);
        awaitText(confirm, "高一物理竞赛·力学系统班");
        // The payable amount on the confirmation equals the bundle total, so the discount is
        // carried into the order.
        awaitText(confirm, "应付金额：￥507.6");
    }
}
