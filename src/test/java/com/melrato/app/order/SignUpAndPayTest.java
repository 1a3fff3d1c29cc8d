/*
 * Tests signing up for a course and paying, against a stub server whose store the tests read to
 * find the order created. Each test signs in, opens course 103 through a deep link, confirms the
 * order and reaches the payment choice. The order is then left unpaid, marked paid while the
 * payment screen runs, or marked paid while the QR screen polls. The test that pays through the
 * app's payment screen also saves the success page's QR picture.
 */
package com.melrato.app.order;

import static com.melrato.app.AppHost.awaitText;
import static com.melrato.app.order.OrderSteps.awaitToast;
import static com.melrato.app.AppHost.next;
import static com.melrato.app.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.payment.order.OrderSuccessAty2;
import com.melrato.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.melrato.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Job 17: sign up for a course, confirm the order and pay; unpaid (Ping++'s answer) or paid (test code's). Job 21 too. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndPayTest {
    /**
     * Set by each test and stopped after it in stop.
     */
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * MainActivity is launched first so the deep link opens over it; the router's next started
     * activity is the course detail.
     */
    private LiveClassDetailAty openCourse(String classId) {
        AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        RouterActivity router = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://www.app.example/liveclass?id=" + classId))
                .setClass(AppHost.app(), RouterActivity.class));
        return next(router);
    }

    private List<Map<String, Object>> orders(String userId) {
        return server.store.where("live_orders", "user_id", userId);
    }

    /** Student 10004 signs up for course 103 (198 yuan) and confirms; the payment screen shows the price in yuan. */
    private ChoosePayments2Aty signUp(int before) {
        AppHost.loginOnScreen("13800000004", "Huaxue2026");
        LiveClassDetailAty detail = openCourse("103");
        awaitText(detail, "有机化学专题班");
        tap(detail, "立报此课程");
        OrderConfirmAty2 confirm = next(detail);
        awaitText(confirm, "有机化学专题班");
        tap(confirm, R.id.btn_confirm);
        ChoosePayments2Aty pay = next(confirm);
        AppHost.idleUntil(() -> orders("10004").size() == before + 1, 10000);
        awaitText(pay, "￥198");
        return pay;
    }

    @Test
    public void paymentLeftUnpaidKeepsTheOrderUnpaid() throws Exception {
        server = AppHost.serveConsented();
        // The new order is read at index before, which relies on where returning rows in the order
        // they were added.
        int before = orders("10004").size();
        ChoosePayments2Aty pay = signUp(before);
        tap(pay, R.id.btn_pay);
        OrderSteps.runPayment(pay);
        awaitToast("支付失败");
        Map<String, Object> order = orders("10004").get(before);
        // The order is still at state 1 after the failure, and the app has asked the server about
        // it through a queryOrder request.
        assertEquals(1L, ((Number) order.get("state")).longValue());
        assertTrue(server.requests().toString().contains("queryOrder"));
    }

    @Test
    public void paidOrderOpensTheSuccessPage() throws Exception {
        server = AppHost.serveConsented();
        int before = orders("10004").size();
        ChoosePayments2Aty pay = signUp(before);
        tap(pay, R.id.btn_pay);
        // Passing the server marks the order paid before the payment screen's result reaches pay.
        OrderSteps.runPayment(pay, server);
        Intent success = AppHost.awaitStarted(pay, 10000);
        assertEquals(OrderSuccessAty2.class.getName(), success.getComponent().getClassName());
        // The success page is given the number of the order just created.
        assertEquals(orders("10004").get(before).get("order_no"), success.getStringExtra("order_no"));
        // the QR picture whose long press saves it shows, with a size to press
        ImageView qr = AppHost.<OrderSuccessAty2>launch(success).findViewById(R.id.iv_qrcode);
        assertTrue(qr.getDrawable() != null && qr.getWidth() > 0);
        // its long press offers 保存图片, which saves the picture to the gallery
        qr.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存图片");
        awaitToast("保存图片成功");
        // Takes the first media-scan broadcast sent; get throws if the save sent none.
        Intent scanned = shadowOf(AppHost.app()).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertTrue(new File(scanned.getData().getPath()).length() > 0);
    }

    /** Job 21: a parent pays by scanning the Alipay QR code; the app polls the order until it is paid. */
    @Test
    public void parentPaysByQrCode() throws Exception {
        server = AppHost.serveConsented();
        int before = orders("10004").size();
        ChoosePayments2Aty pay = signUp(before);
        tap(pay, R.id.ll_alipay_agent);
        tap(pay, R.id.btn_pay);
        Intent qr = AppHost.awaitStarted(pay, 10000);
        OtherPayActivity other = AppHost.launch(qr);
        awaitText(other, "打开支付宝手机客户端扫下方二维码付款");
        awaitText(other, "¥198");
        // Marks the order paid on the server while the QR screen is open; the screen is expected
        // to notice and finish by itself.
        OrderSteps.recordPaid(server, (String) orders("10004").get(before).get("order_no"));
        AppHost.idleUntil(other::isFinishing, 15000);
        // The result is handed back to pay by hand, as runPayment does, so pay can open the
        // success page.
        shadowOf(pay).receiveResult(qr, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        Intent success = AppHost.awaitStarted(pay, 10000);
        assertEquals(OrderSuccessAty2.class.getName(), success.getComponent().getClassName());
    }
}
