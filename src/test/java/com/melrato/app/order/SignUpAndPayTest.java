package com.melrato.app.order;

import static com.melrato.app.order.OrderSteps.awaitText;
import static com.melrato.app.order.OrderSteps.awaitToast;
import static com.melrato.app.order.OrderSteps.next;
import static com.melrato.app.order.OrderSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.melrato.app.activity.payment.order.order_confirm.OrderConfirmAty2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Job 17: sign up for a course, confirm the order and pay; Ping++ answers unpaid, so the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndPayTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private LiveClassDetailAty openCourse(String classId) {
        AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        RouterActivity router = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://www.app.example/liveclass?id=" + classId))
                .setClass(AppHost.app(), RouterActivity.class));
        return next(router);
    }

    private List<Map<String, Object>> orders(String userId) {
        return server.store.where("live_orders", "user_id", userId);
    }

    @Test
    public void paymentLeftUnpaidKeepsTheOrderUnpaid() throws Exception {
        server = OrderSteps.startServer();
        OrderSteps.login("13800000004", "Huaxue2026");
        int before = orders("10004").size();
        LiveClassDetailAty detail = openCourse("103");
        awaitText(detail, "有机化学专题班");
        tap(detail, "立报此课程");
        OrderConfirmAty2 confirm = next(detail);
        awaitText(confirm, "有机化学专题班");
        tap(confirm, R.id.btn_confirm);
        ChoosePayments2Aty pay = next(confirm);
        AppHost.idleUntil(() -> orders("10004").size() == before + 1, 10000);
        tap(pay, R.id.btn_pay);
        OrderSteps.runPayment(pay);
        awaitToast("支付失败");
        Map<String, Object> order = orders("10004").get(before);
        assertEquals(1L, ((Number) order.get("state")).longValue());
        assertTrue(server.requests().toString().contains("queryOrder"));
    }
}
