/*
 * Robolectric tests of the feedback screen against a stub server that is started and logged in
 * before each test and stopped after it. Each test fills the text box, picks the first category
 * and presses confirm. The outcome is then read from the server's feedback table, the latest toast
 * and whether the activity is finishing.
 */
package com.melrato.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.user.setting.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** Job 48: feedback from the user tab reaches the server with its category; an empty text is refused on the screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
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
    public void sendsFeedbackWithItsCategory() {
        FeedbackActivity screen = AppHost.launch(new Intent(AppHost.app(), FeedbackActivity.class));
        ((EditText) screen.findViewById(R.id.tv_content)).setText("回放视频偶尔卡顿");
        screen.categoryContainer.getChildAt(0).performClick();
        assertTrue(screen.confirmButton.isEnabled());
        screen.confirmButton.performClick();
        // The screen finishing is taken as the sign that the submission succeeded.
        AppHost.idleUntil(screen::isFinishing, 5000);
        Map<String, Object> row = server.store.table("feedback").get(0);
        assertEquals("回放视频偶尔卡顿", row.get("desc"));
        assertEquals(screen.categoryBoxes.get(0).getText().toString(), row.get("desc_type"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankTextIsNotSent() {
        FeedbackActivity screen = AppHost.launch(new Intent(AppHost.app(), FeedbackActivity.class));
        ((EditText) screen.findViewById(R.id.tv_content)).setText("   ");
        screen.categoryContainer.getChildAt(0).performClick();
        screen.confirmButton.performClick();
        // No wait comes before these checks, so the refusal must happen synchronously in the
        // click. The toast, the open screen and the empty table together show that nothing was
        // sent.
        assertEquals("请一定留下您宝贵的意见", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(server.store.table("feedback").isEmpty());
    }
}
