package com.melrato.app.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrato.app.AppHost;
import com.melrato.app.activity.live.mycourse.MyCourseSubActivity;
import com.melrato.app.activity.user.mycourse.MyCourseActivity;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PaymentsForTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** What the order tests share: running the payment and recording it paid. */
final class OrderSteps {

    private OrderSteps() {
    }

    /** 我的课程, then the lessons of the course with this title. */
    static MyCourseSubActivity openMyCourse(String title) {
        MyCourseActivity courses = AppHost.launch(new Intent(AppHost.app(), MyCourseActivity.class));
        AppHost.awaitText(courses, title);
        AppHost.tap(courses, title);
        return AppHost.next(courses);
    }

    /** Among all toasts shown: the main screen's sign-in toast may come after it. */
    static void awaitToast(String text) {
        AppHost.idleUntil(() -> ShadowToast.showedToast(text), 10000);
    }

    /** The payment screen that the activity opened runs, and its answer comes back to the activity. */
    static void runPayment(Activity payer) {
        runPayment(payer, null);
    }

    /** As above; with a server, the payment goes through and the payment service tells the server (test code only). */
    static void runPayment(Activity payer, StubServer paidAt) {
        Intent request = AppHost.awaitStarted(payer, 10000);
        if (paidAt != null) {
            PaymentsForTest.payNext();
            recordPaid(paidAt, JsonParser.parseString(PaymentsForTest.chargeOf(request)).getAsJsonObject().get("order_no").getAsString());
        }
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, request).create();
        shadowOf(payer).receiveResult(request, shadowOf(payment.get()).getResultCode(), shadowOf(payment.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the payment service's notice does on the server: the order and its sub-orders are paid. */
    @SuppressWarnings("unchecked")
    static void recordPaid(StubServer server, String orderNo) {
        synchronized (server.store) {
            for (Map<String, Object> order : server.store.where("live_orders", "order_no", orderNo)) {
                order.put("state", 2);
                order.put("charge_at", System.currentTimeMillis() / 1000);
                for (Map<String, Object> item : (List<Map<String, Object>>) order.get("items")) item.put("state", 2);
            }
        }
    }

}
