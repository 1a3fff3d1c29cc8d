package com.melrato.app.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PaymentsForTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** What the order tests share: finding, tapping and paying. */
final class OrderSteps {

    private OrderSteps() {
    }

    /** Waits for the activity to start another one and brings that one up. */
    static <T extends Activity> T next(Activity from) {
        return AppHost.launch(AppHost.awaitStarted(from, 10000));
    }

    static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (shown.contains(text)) return true;
        }
        return false;
    }

    static void awaitText(Activity activity, String text) {
        try {
            AppHost.idleUntil(() -> shows(activity, text), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity) + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void awaitToast(String text) {
        AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text), 10000);
    }

    /** Taps the visible view showing the text (or the nearest clickable view around it). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(activity));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        AppHost.spaceTap();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        AppHost.spaceTap();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).trim().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
