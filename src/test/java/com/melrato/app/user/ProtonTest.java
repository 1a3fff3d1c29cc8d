/*
 * Robolectric tests of the proton wallet screen against a stub server that is started and logged
 * in before each test and stopped after it. The recharge test chooses the first package and the
 * WeChat option, then builds the started payment activity and passes its result back to the wallet
 * screen. It checks the new order row, the stored balance and the shown balance. The sign-in test
 * calls the API directly and waits for the history to list the award.
 */
package com.melrato.app.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.user.proton.ProtonDetailActivity;

import app.api.UserApi;
import app.network.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Job 41: the proton wallet shows the balance and its history (收支明细); a recharge goes through Ping++, which answers unpaid, so the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProtonTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        AppHost.login("13800000001", "Student2026");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rechargeThatIsNotPaidLeavesTheBalance() {
        // The order count is taken first, so the test can check that exactly one order is added.
        int before = server.store.where("live_proton_orders", "user_id", "10001").size();
        Intent start = new Intent(AppHost.app(), ProtonDetailActivity.class);
        // The screen starts with a balance of 0, so the 120 awaited below can only come from the
        // loaded account data.
        start.putExtra("proton", 0);
        ProtonDetailActivity screen = AppHost.launch(start);
        TextView balance = screen.findViewById(R.id.tv_proton);
        AppHost.idleUntil(() -> "120".equals(balance.getText().toString()) && screen.rechargeDialog != null, 5000);

        screen.findViewById(R.id.btn_recharge).performClick();
        // The dialog fragment must be attached and its first package row bound before that row can
        // be clicked.
        AppHost.idleUntil(() -> screen.rechargeDialog.isAdded() && screen.rechargeDialog.recycler != null
                && screen.rechargeDialog.recycler.findViewHolderForAdapterPosition(0) != null, 5000);
        screen.rechargeDialog.recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.rechargeDialog.wechatLayout.performClick();

        Intent pay = AppHost.awaitStarted(screen, 5000);
        // Builds the activity named by the payment intent and runs it through setup. The result it
        // sets is then handed back to the wallet screen as that request's answer.
        Activity payment = Robolectric.buildActivity(paymentClass(pay), pay).setup().get();
        ShadowActivity answered = shadowOf(payment);
        shadowOf(screen).receiveResult(pay, answered.getResultCode(), answered.getResultIntent());
        AppHost.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000);

        List<Map<String, Object>> orders = server.store.where("live_proton_orders", "user_id", "10001");
        assertEquals(before + 1, orders.size());
        // The newest order's state column holds "1".
        assertEquals("1", stubserver.Store.text(orders.get(orders.size() - 1).get("state")));
        // Both the stored balance and the shown balance stay at 120.
        assertEquals("120", stubserver.Store.text(server.store.find("users", "user_id", "10001").get("proton")));
        assertEquals("120", balance.getText().toString());
    }

    @Test
    public void dailySignInIsListedInTheHistory() {
        // the main screen's daily sign-in
        ApiClient.getRetrofit().create(UserApi.class).signIn().toBlocking().first();
        Intent start = new Intent(AppHost.app(), ProtonDetailActivity.class);
        start.putExtra("proton", 0);
        ProtonDetailActivity screen = AppHost.launch(start);
        // 收支明细 shows the award just given beside yesterday's
        AppHost.idleUntil(() -> AppHost.visibleTexts(screen.getWindow().getDecorView()).stream()
                .filter("每日签到"::equals).count() == 2, 5000);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> paymentClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
