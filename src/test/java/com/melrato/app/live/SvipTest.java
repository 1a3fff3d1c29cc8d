package com.melrato.app.live;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.config.PrefKeys;
import app.util.SpUtil;
import stubserver.StubServer;

/** Job 15: the SVIP year card's popup and icon on the Live tab, as the splash screen opens the main screen (tab 1). */
@RunWith(RobolectricTestRunner.class)
public class SvipTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private MainActivity openMain() {
        return AppHost.launch(new Intent(AppHost.app(), MainActivity.class).putExtra("from_activity", 1));
    }

    /** The SVIP popup's window, while it is open. */
    private static View svipPopup() {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.isShown() && root.findViewById(R.id.svg_svip) != null) return root;
        }
        return null;
    }

    @Test
    public void svipCardInForceShowsItsPopupOnceAndTheIconOpensTheCard() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        MainActivity main = openMain();
        AppHost.idleUntil(() -> svipPopup() != null, 10000);
        assertTrue(SpUtil.getBoolean(AppHost.app(), PrefKeys.KEY_IS_FIRST_SHOW_SVIP));
        // the animation plays, and the popup closes itself two seconds after it
        AppHost.idleUntil(() -> svipPopup() == null, 15000);
        assertTrue(main.findViewById(R.id.iv_svip).isShown());
        main.findViewById(R.id.iv_svip).performClick();
        Intent card = AppHost.awaitStarted(main, 5000);
        assertTrue(String.valueOf(card.getExtras()), String.valueOf(card.getExtras()).contains("SVIPDetails"));
        // once only
        MainActivity again = openMain();
        AppHost.idleUntil(() -> server.requests().stream().filter(r -> r.contains("myVipCards")).count() == 2, 10000);
        assertTrue(again.findViewById(R.id.iv_svip).isShown() && svipPopup() == null);
    }

    @Test
    public void endedSvipCardShowsNeither() throws Exception {
        server = LiveTestSupport.startServer();
        // the student's year card ended yesterday
        for (Map<String, Object> card : server.store.where("live_vip_cards", "user_id", "10001")) {
            card.put("end_at", System.currentTimeMillis() / 1000 - 86400);
        }
        AppHost.loginOnScreen("13800000001", "Student2026");
        MainActivity main = openMain();
        AppHost.awaitText(main, "高一物理竞赛·力学系统班");
        // the server lists no card in force: the icon goes
        AppHost.idleUntil(() -> !main.findViewById(R.id.iv_svip).isShown(), 10000);
        assertTrue(svipPopup() == null);
    }
}
