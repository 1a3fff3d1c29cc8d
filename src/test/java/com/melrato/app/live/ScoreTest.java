/*
 * Drives the live room's rating dialog against a stub server and checks what the server stores.
 * Each test starts the stub server and logs a student in. replayRoom then opens the replay of
 * lesson 1001, taps the rating button and waits for the dialog. ratings() reads back the server's
 * feedback rows for that lesson. The first test checks that a fresh rating lands as one row with
 * the user, stars and text. The second checks that an empty selection is refused in the dialog,
 * and that a second rating updates the stored row instead of adding one.
 */
package com.melrato.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.melrato.app.widget.dialog.LiveScoreDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Job 27: rating a class from the live room's 评分 button; the server keeps one rating per student and lesson. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    /**
     * Set at the start of each test so the After hook can stop it; it stays null if a test fails
     * before the server is started, which the null check allows for.
     */
    private StubServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The replay of 第1讲 (ended), opened through the liveRoom route as the course pages open it. */
    private LivePlayPadActivity replayRoom() {
        // The room binds the IM service, so registering it before the room opens lets that bind
        // succeed under Robolectric.
        LiveTestSupport.imService();
        MainActivity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        Map<String, Object> extras = new HashMap<>();
        extras.put("classId", 101);
        extras.put("subclassId", 1001);
        // islive 0 marks the lesson as not live, so the route opens the ended lesson's replay.
        extras.put("islive", 0);
        LivePlayPadActivity room = AppHost.openFromMyCoursePage(main, "/liveRoom", extras);
        // the room's 评分 button
        AppHost.idleUntil(() -> room.findViewById(R.id.ll_live_score).isShown(), 10000);
        room.findViewById(R.id.ll_live_score).performClick();
        // The click builds the dialog; waiting for it to be both non-null and showing avoids
        // reading a dialog that does not exist yet.
        AppHost.idleUntil(() -> room.scoreDialog != null && room.scoreDialog.isShowing(), 5000);
        return room;
    }

    /**
     * Reads the store afresh on each call, so polling it inside idleUntil sees rows written after
     * the dialog is confirmed.
     */
    private List<Map<String, Object>> ratings() {
        return server.store.where("live_feedback", "subclass_id", "1001");
    }

    @Test
    public void studentRatesTheLessonFromTheRoom() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        LiveScoreDialog dialog = replayRoom().scoreDialog;
        // The fourth star selects a rating of four, which the row below must hold as the integer
        // 4.
        dialog.findViewById(R.id.cb_star_4).performClick();
        ((EditText) dialog.findViewById(R.id.ed_suggestion)).setText("例题讲得很清楚");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The save goes over the network, so the row is polled for rather than read right after
        // the click.
        AppHost.idleUntil(() -> !ratings().isEmpty(), 10000);
        Map<String, Object> row = ratings().get(0);
        assertEquals("10001", String.valueOf(row.get("user_id")));
        assertEquals(4, row.get("score"));
        assertEquals("例题讲得很清楚", row.get("content"));
        AppHost.idleUntil(() -> !dialog.isShowing() && ShadowToast.showedToast("评分成功"), 5000);
    }

    @Test
    public void noStarIsRefusedAndASecondRatingChangesTheFirst() throws Exception {
        server = LiveTestSupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        LiveScoreDialog dialog = replayRoom().scoreDialog;
        // one star tapped twice is none again: the dialog asks for a rating and sends nothing
        dialog.findViewById(R.id.cb_star_1).performClick();
        dialog.findViewById(R.id.cb_star_1).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The refusal happens in the dialog: the toast appears at once, and the empty ratings list
        // shows nothing reached the store.
        assertEquals("请选择课程评分", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(ratings().isEmpty());
        // rated earlier on another device: the dialog opens on that rating and saving changes it
        server.store.table("live_feedback").add(new HashMap<>(Map.of("id", "1", "user_id", "10001", "subclass_id", "1001",
                "score", 3, "difficult", 2, "smooth", 4, "rhythm", 3, "content", "节奏偏快")));
        // Opening the room again gives a new dialog, which loads the lesson's rating, now the
        // seeded row with three stars.
        LiveScoreDialog again = replayRoom().scoreDialog;
        // tv_start shows the loaded star count; the wait ends once it reads 3, the seeded score.
        AppHost.idleUntil(() -> "3".equals(((TextView) again.findViewById(R.id.tv_start)).getText().toString()), 5000);
        assertEquals("节奏偏快", ((EditText) again.findViewById(R.id.ed_suggestion)).getText().toString());
        again.findViewById(R.id.cb_star_5).performClick();
        again.findViewById(R.id.btn_confirm).performClick();
        // Polled until the stored score turns from 3 to 5; Integer.valueOf matches the boxed
        // integer the store holds.
        AppHost.idleUntil(() -> Integer.valueOf(5).equals(ratings().get(0).get("score")), 10000);
        // Still one row: the second save updated the seeded rating rather than adding another.
        assertEquals(1, ratings().size());
        // difficult keeps the seeded 2, so saving with only the stars changed leaves the other
        // parts of the rating as they were.
        assertEquals(2, ratings().get(0).get("difficult"));
        AppHost.idleUntil(() -> !again.isShowing() && ShadowToast.showedToast("评分成功"), 5000);
    }
}
