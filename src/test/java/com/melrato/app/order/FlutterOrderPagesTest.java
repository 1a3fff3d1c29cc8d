/*
 * Calls the native routes that the Flutter order pages use, from a real Flutter container.
 * myOrders starts the stub server, logs in, opens the myOrder page through PageRouter and waits
 * for the container to show its name. Each test then calls open on that container as the Flutter
 * side would. One test opens the group-buy share screen and checks its course, status, price and
 * countdown. The other starts a payment and runs it through OrderSteps. It checks that the failed
 * result reaches the container, while the server order records the channel and keeps state 1.
 */
package com.melrato.app.order;

import static com.melrato.app.AppHost.awaitText;
import static com.melrato.app.AppHost.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melrato.app.AppHost;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.flutter.FlutterBoostActivity;
import com.melrato.app.activity.live.signup.ClassGroupShareAty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.router.PageRouter;
import stubserver.StubServer;

/** Jobs 20 and 22: the Flutter order pages' native routes, the group-buy share page and paying an order. */
@RunWith(RobolectricTestRunner.class)
public class FlutterOrderPagesTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The user tab's "my orders" opens the Flutter page; its native routes are called from that container. */
    private FlutterBoostActivity myOrders(String mobile, String password) throws Exception {
        // The server is started here, so a test that calls myOrders must not start one itself.
        server = AppHost.serveConsented();
        AppHost.loginOnScreen(mobile, password);
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        PageRouter.route(main, PageRouter.ROUTES.get("myOrder"), new HashMap<>());
        FlutterBoostActivity container = next(main);
        // The container shows the page's route name as text, which confirms myOrder is open before
        // native routes are called through it.
        awaitText(container, "myOrder");
        return container;
    }

    @Test
    public void groupBuySharePageShowsTheGroup() throws Exception {
        FlutterBoostActivity container = myOrders("13800000001", "Student2026");
        Map<String, Object> extras = new HashMap<>();
        extras.put("orderNo", "");
        extras.put("groupId", "301");
        extras.put("from", 2);
        extras.put("productType", 2);
        // The route is prefixed with SCHEME_NATIVE, and the screen started from it is the native
        // share activity taken by next.
        container.open(PageRouter.SCHEME_NATIVE + "/shareGroup", extras, 0);
        ClassGroupShareAty share = next(container);
        awaitText(share, "高一物理竞赛·力学系统班");
        awaitText(share, "正在拼团");
        awaitText(share, "原价 ￥297");
        // the group opened 10 hours ago and runs 24 hours
        awaitText(share, "剩余 0天 : 13 : ");
    }

    @Test
    public void flutterOrderIsChargedAndTheResultGoesBackToTheFlutterPage() throws Exception {
        FlutterBoostActivity container = myOrders("13800000004", "Huaxue2026");
        Map<String, Object> extras = new HashMap<>();
        extras.put("channel", "alipay");
        extras.put("order_no", "1790000000400001");
        extras.put("price", 29700);
        container.open("nativePage_Pay", extras, 0);
        // runPayment drives the payment the container started; this one is expected to fail, and
        // the container then shows pay_result=fail.
        OrderSteps.runPayment(container);
        awaitText(container, "pay_result=fail");
        // The server records the chosen channel on the order, yet the state asserted next is still
        // 1 because the payment did not succeed.
        assertEquals("alipay", server.store.find("live_orders", "order_no", "1790000000400001").get("channel"));
        assertEquals(1L, ((Number) server.store.find("live_orders", "order_no", "1790000000400001").get("state")).longValue());
    }
}
