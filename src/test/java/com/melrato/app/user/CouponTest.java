/*
 * Robolectric tests of the coupon screen against a stub server that is started and logged in
 * before each test and stopped after it. Two tests type a code, press search, then check the
 * screen, the toast and the rows in the server's store. The third grants the camera permission and
 * follows the scan entry to the scanner activity.
 */
package com.melrato.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.qr.QRScanActivity;
import com.melrato.app.activity.user.coupon.CouponActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** Job 42: a redeem code is looked up, a course chosen and redeemed into an order; a used code is refused. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // The app is pointed at the stub server before login, so the login request reaches that
        // server.
        AppHost.pointAppAt(server);
        AppHost.login("13800000001", "Student2026");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void redeemsTheChosenCourse() {
        CouponActivity screen = AppHost.launch(new Intent(AppHost.app(), CouponActivity.class));
        screen.codeEditText.setText("BIO2026FREE");
        screen.findViewById(R.id.btn_search).performClick();
        // Rows appear in the adapter only once the lookup answer has arrived, so the test waits
        // for a non-zero item count.
        AppHost.idleUntil(() -> screen.recyclerView.getAdapter().getItemCount() > 0, 5000);
        RecyclerView list = screen.recyclerView;
        // RecyclerView creates its child views only on layout, so the list is measured and laid
        // out at 1080x1920 by hand to make its rows findable.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        CheckBox first = null;
        // Takes the checkbox of the first laid-out row that has one. If no row has one, first
        // stays null and the next line throws NullPointerException.
        for (int i = 0; first == null && i < list.getChildCount(); i++) first = list.getChildAt(i).findViewById(R.id.checkBox);
        first.setChecked(true);
        assertTrue(screen.confirmButton.isEnabled());
        screen.confirmButton.performClick();
        // Completion is detected on the server side: the code's used_by column turns into the
        // logged-in user's id.
        AppHost.idleUntil(() -> "10001".equals(Store.text(server.store.find("live_redeem_codes", "code", "BIO2026FREE").get("used_by"))), 5000);
        List<Map<String, Object>> orders = server.store.where("live_orders", "user_id", "10001");
        // The user's last order row is taken as the one this redeem created.
        assertEquals("code", Store.text(orders.get(orders.size() - 1).get("channel")));
    }

    @Test
    public void usedCodeIsRefused() {
        CouponActivity screen = AppHost.launch(new Intent(AppHost.app(), CouponActivity.class));
        screen.codeEditText.setText("PHYUSED0001");
        screen.findViewById(R.id.btn_search).performClick();
        // The search button coming back enabled marks the end of the lookup, so the toast is
        // checked only after that.
        AppHost.idleUntil(() -> screen.searchButton.isEnabled(), 5000);
        assertEquals("您的兑换码已经使用", ShadowToast.getTextOfLatestToast());
        // The code's used_by still holds the other user's id it had before the search.
        assertEquals("10004", Store.text(server.store.find("live_redeem_codes", "code", "PHYUSED0001").get("used_by")));
    }

    @Test
    public void scanOpensTheScanner() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        CouponActivity screen = AppHost.launch(new Intent(AppHost.app(), CouponActivity.class));
        AppHost.tap(screen, R.id.tv_scan);
        // AppHost.next returns the activity started from the coupon screen, which must be the
        // scanner.
        QRScanActivity scan = AppHost.next(screen);
        assertTrue(scan.zBarView.isShown());
    }
}
