/*
 * Drives the course flow under Robolectric against a stub server. setUp logs in on screen, opens
 * the knowledge screen, taps "力学" into the chapter list and expands "牛顿运动定律", so both tests start
 * on its points. The first test opens a course, posts a comment, answers its exercise, then checks
 * the store for one graded-right answer row. The second taps a locked point twice, checks the
 * price sheet, and checks that protons are taken only after confirming. Every wait polls the
 * server's request log or store for up to 10 seconds, and tearDown stops the server that setUp
 * started.
 */
package com.melrato.app.study;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.study.CourseListNewActivity;
import com.melrato.app.activity.study.KnowledgeActivity;
import com.melrato.app.activity.study.course.CourseActivity;
import com.melrato.app.widget.question.ChoiceGroupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** Job 32: one knowledge course with its video, comments and exercise; a point behind an unfinished one is unlocked only with protons. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * Stub backend: its request log shows which calls the app made, and its store holds the rows
     * the assertions read.
     */
    private StubServer server;
    /**
     * Chapter list left by setUp with the Newton section expanded; both tests tap its points.
     */
    private CourseListNewActivity chapter;

    @Before
    public void setUp() throws Exception {
        server = StudySupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
        KnowledgeActivity knowledge = AppHost.launch(new Intent(AppHost.app(), KnowledgeActivity.class));
        // "电磁学" is one of the loaded entries, so seeing it means the list has arrived before "力学"
        // is tapped.
        StudySupport.awaitText(knowledge, "电磁学");
        StudySupport.tap(knowledge, "力学");
        // AppHost.next takes the activity that the previous tap started.
        chapter = AppHost.next(knowledge);
        StudySupport.awaitText(chapter, "牛顿运动定律");
        StudySupport.tap(chapter, "牛顿运动定律");
        // The section counts as expanded once one of its points, "牛顿第二定律", is shown.
        StudySupport.awaitText(chapter, "牛顿第二定律");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCourseShowsItsVideoTakesACommentAndGradesItsExercise() {
        StudySupport.tap(chapter, "惯性与牛顿第一定律");
        CourseActivity course = AppHost.next(chapter);
        // The title is awaited only after the getCourse request is seen, so the check runs against
        // loaded course data.
        AppHost.idleUntil(() -> server.requests().contains("GET api/v1/Courses/getCourse"), 10000);
        StudySupport.awaitText(course, "惯性与牛顿第一定律");

        // The write button opens the comment field, which must exist before text is set and sent.
        course.findViewById(R.id.ib_write).performClick();
        ((EditText) course.findViewById(R.id.et_comment)).setText("惯性只由质量决定");
        course.findViewById(R.id.btn_send).performClick();
        AppHost.idleUntil(() -> server.requests().contains("POST api/v1/Videoreply/new"), 10000);
        // The comment counts as posted when the POST is logged and its text then shows on the
        // course screen.
        StudySupport.awaitText(course, "惯性只由质量决定");

        // its exercises: the point's question, answered (B) and graded by the server
        course.findViewById(R.id.switch_right).performClick();
        StudySupport.awaitText(course, "关于惯性");
        ChoiceGroupView choices = StudySupport.find(course.findViewById(R.id.container), ChoiceGroupView.class);
        // Index 1 is the second option, B.
        choices.items.get(1).findViewById(R.id.content).performClick();
        StudySupport.tap(course, "提交");
        AppHost.idleUntil(() -> server.requests().contains("POST api/v1/Question/submit"), 10000);
        // Exactly one answer row must exist for question 20001 from user 10001 with is_right 1;
        // values are compared as text through Store.text.
        assertEquals(1, server.store.where("study_answers", "question_id", "20001").stream()
                .filter(row -> "10001".equals(Store.text(row.get("user_id"))) && "1".equals(Store.text(row.get("is_right")))).count());
    }

    @Test
    public void aLockedPointIsUnlockedOnlyWithProtons() {
        // The first tap opens a dialog. It is dismissed and the screen paused before the second
        // tap, which is the one awaited to fetch the price.
        StudySupport.tap(chapter, "牛顿第二定律");
        StudySupport.dialog().dismiss();
        StudySupport.pause();
        StudySupport.tap(chapter, "牛顿第二定律");
        AppHost.idleUntil(() -> server.requests().contains("GET api/v1/Learning/getPrice"), 10000);
        // the price sheet slides up in the screen itself; nothing is taken before it is confirmed
        StudySupport.awaitText(chapter, "解锁需要 10 质子");
        // The balance is still 120 while the sheet is open, so nothing is charged before confirm.
        assertEquals(120, ((Number) server.store.find("users", "user_id", "10001").get("proton")).intValue());
        chapter.findViewById(R.id.btn_confirm).performClick();
        AppHost.idleUntil(() -> server.requests().contains("POST api/v1/Learning/unlock"), 10000);
        // Polled because the store is updated after the unlock request: 120 − 10 = 110.
        AppHost.idleUntil(() -> ((Number) server.store.find("users", "user_id", "10001").get("proton")).intValue() == 110, 10000);
    }
}
