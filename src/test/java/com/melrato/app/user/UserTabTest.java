/*
 * Runs the main screen under Robolectric against a local stub server. Setup starts the server,
 * points the app at it, marks the disclaimer agreed and logs in. The test then opens the fourth
 * tab, waits for the name and the proton count, taps the bell and checks the text of the listed
 * messages. Teardown stops the server after each test.
 */
package com.melrato.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.user.TabUserFragmentNew;
import com.melrato.app.activity.user.message.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.PrefKeys;
import app.util.SpUtil;
import stubserver.StubServer;

/** Jobs 36 and 40: the user tab shows the signed-in user; its bell opens the messages, which list the user's and the public ones. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        SpUtil.put(AppHost.app(), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
        AppHost.login("13800000001", "Student2026");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userTabShowsTheUserAndItsBellOpensTheMessages() {
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        main.findViewById(R.id.tab4).performClick();
        // userTab gives null until the fragment is added, and nameView may not be set yet, so both
        // are checked on every poll of the 8000 ms wait.
        AppHost.idleUntil(() -> userTab(main) != null && userTab(main).nameView != null
                && "小明同学".equals(userTab(main).nameView.getText().toString()), 8000);
        TabUserFragmentNew tab = userTab(main);
        // the main screen signs the day in once idle: the seeded 120 protons and the day's award of 5
        AppHost.idleUntil(() -> "质子  125".equals(tab.protonView.getText().toString()), 8000);

        tab.getView().findViewById(R.id.iv_message).performClick();
        // Robolectric records the started intent instead of opening the screen, so the test checks
        // the intent's target class and then launches the screen itself.
        Intent opened = AppHost.awaitStarted(main, 5000);
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        MessageActivity messages = AppHost.launch(opened);
        AppHost.idleUntil(() -> !messages.adapter.messages.isEmpty(), 5000);
        StringBuilder shown = new StringBuilder();
        // Joins each listed message's content with '|' so the assertions can search one string and
        // print it when they fail.
        for (com.melrato.app.bean.user.message.Message m : messages.adapter.messages) shown.append(m.content).append('|');
        assertTrue(shown.toString(), shown.indexOf("电磁感应专题") >= 0 && shown.indexOf("考纲解读") >= 0);
        assertTrue(shown.toString(), shown.indexOf("学员提问") < 0);
    }

    /**
     * Returns the first fragment added to the activity that is a TabUserFragmentNew, or null when
     * none is.
     */
    private static TabUserFragmentNew userTab(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabUserFragmentNew) return (TabUserFragmentNew) f;
        }
        return null;
    }
}
