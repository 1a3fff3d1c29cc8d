/*
 * Checks the exercise tab after an on-screen login. Tapping the subject switch opens a dialog, and
 * picking "化学" must send a switchSubject POST, make SubjectRepository's current subject CHEM, and
 * retitle the switch. The quiz button must then start QuestionActivity. The waits follow the order
 * of these effects: the request, then the repository, then the title.
 */
package com.melrato.app.study;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.study.QuestionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.subject.SubjectRepository;
import stubserver.StubServer;

/** Job 30: the exercise tab, its subject switch and its entries. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTabTest {
    /**
     * Stub backend whose request log shows the switchSubject call.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StudySupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchingTheSubjectTellsTheServerAndRetitlesTheTab() {
        MainActivity main = StudySupport.exerciseTab();
        main.findViewById(R.id.switch_subjects).performClick();
        Dialog dialog = StudySupport.dialog();
        // The subject options load into the dialog, so the entry is awaited before it is tapped.
        StudySupport.awaitText(dialog, "化学");
        StudySupport.tap(dialog, "化学");
        AppHost.idleUntil(() -> server.requests().contains("POST api/v1/User/switchSubject"), 10000);
        // The repository change is awaited separately from the request, since the request is
        // logged before the app takes in the answer.
        AppHost.idleUntil(() -> "CHEM".equals(SubjectRepository.getCurrentSubject().getSubject()), 10000);
        // the tab is retitled when the switch's event reaches the main looper
        AppHost.idleUntil(() -> "化学".equals(((TextView) main.findViewById(R.id.switch_subjects)).getText().toString()), 5000);
        assertEquals("化学", ((TextView) main.findViewById(R.id.switch_subjects)).getText().toString());

        main.findViewById(R.id.btn_quiz).performClick();
        // awaitStarted returns the intent started from main within 1000 ms; its target class must
        // be QuestionActivity.
        assertEquals(QuestionActivity.class.getName(), AppHost.awaitStarted(main, 1000).getComponent().getClassName());
    }
}
