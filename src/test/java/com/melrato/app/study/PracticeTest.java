package com.melrato.app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.study.QuestionActivity;
import com.melrato.app.activity.study.question.DoQuestionsPHYAty;
import com.melrato.app.widget.question.ChoiceGroupView;
import com.melrato.app.widget.question.ZXEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.skilltree.cache.CacheManager;
import stubserver.Store;
import stubserver.StubServer;

/** Job 33: practise the questions of a section; an empty answer is not sent, a chosen one is graded by the server; the analysis is paid for. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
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

    /** Opens 力学 › 牛顿运动定律 from the chapter list, at its first question. */
    private static DoQuestionsPHYAty openNewtonsLaws() {
        QuestionActivity chapters = AppHost.launch(new Intent(AppHost.app(), QuestionActivity.class));
        StudySupport.awaitText(chapters, "力学");
        StudySupport.tap(chapters, "力学");
        StudySupport.awaitText(chapters, "动量与动量守恒");
        StudySupport.tap(chapters, "牛顿运动定律");
        DoQuestionsPHYAty practice = AppHost.next(chapters);
        StudySupport.awaitText(practice, "关于惯性");
        return practice;
    }

    @Test
    public void aSectionsQuestionIsAnsweredAndGraded() {
        DoQuestionsPHYAty practice = openNewtonsLaws();

        practice.findViewById(R.id.btn_submit).performClick();
        StudySupport.awaitText(StudySupport.dialog(), "请填写答案后再提交");
        StudySupport.dialog().dismiss();
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("POST api/v1/Question/submit")));

        ChoiceGroupView choices = StudySupport.find(practice.findViewById(R.id.recyclerView), ChoiceGroupView.class);
        choices.items.get(1).findViewById(R.id.content).performClick();
        practice.findViewById(R.id.btn_submit).performClick();
        AppHost.idleUntil(() -> server.requests().contains("POST api/v1/Question/submit"), 10000);
        // graded right (B): once the question is reloaded the chosen option shows the right mark
        AppHost.idleUntil(() -> StudySupport.find(practice.findViewById(R.id.recyclerView), ChoiceGroupView.class).items.get(1)
                .rightState == 1, 10000);

        // the analysis is behind its price: asked first, then paid once with protons
        long protons = Long.parseLong(Store.text(server.store.find("users", "user_id", "10001").get("proton")));
        practice.findViewById(R.id.analysis).performClick();
        StudySupport.awaitDialog("看解析需花费2个质子");
        StudySupport.confirm();
        AppHost.idleUntil(() -> !server.store.where("study_paid", "user_id", "10001").isEmpty(), 10000);
        assertEquals(protons - 2, Long.parseLong(Store.text(server.store.find("users", "user_id", "10001").get("proton"))));
    }

    @Test
    public void theKeypadsDeleteAndFoldKeysLeaveTheTextOutsideASelection() {
        DoQuestionsPHYAty practice = openNewtonsLaws();
        // the section's second question, reached through the question card, is answered on the app's keypad
        practice.findViewById(R.id.questions_card).performClick();
        StudySupport.tap(StudySupport.awaitDialog("下一题"), "下一题");
        StudySupport.awaitText(practice, "物体的加速度大小是多少");
        ZXEditText field = StudySupport.find(practice.findViewById(R.id.recyclerView), ZXEditText.class);
        field.requestFocus();
        field.showPopup();
        View keypad = field.popupWindow.getContentView();
        keypad.findViewById(R.id.btn_1).performClick();
        keypad.findViewById(R.id.btn_2).performClick();
        keypad.findViewById(R.id.btn_3).performClick();
        assertEquals("123", field.getText().toString());

        // with "23" selected, delete takes the selection and nothing before it
        field.setSelection(1, 3);
        keypad.findViewById(R.id.btn_del).performClick();
        assertEquals("1", field.getText().toString());

        // folding the keypad with a selection only closes it
        keypad.findViewById(R.id.btn_2).performClick();
        field.setSelection(0, 2);
        keypad.findViewById(R.id.btn_fold).performClick();
        assertEquals("12", field.getText().toString());
        assertFalse(field.popupWindow.isShowing());
    }

    @Test
    public void aSectionEmptiedMeanwhileOpensWithoutQuestions() {
        QuestionActivity chapters = AppHost.launch(new Intent(AppHost.app(), QuestionActivity.class));
        StudySupport.awaitText(chapters, "力学");
        StudySupport.tap(chapters, "力学");
        StudySupport.awaitText(chapters, "动量与动量守恒");
        // meanwhile the section's one question is taken out on the server, so it opens with none
        server.store.table("study_questions").removeIf(q -> Store.same(q.get("skill_id"), 12));
        List<?> cached = CacheManager.getInstance().entries;
        int toasts = ShadowToast.shownToastCount();
        StudySupport.tap(chapters, "动量与动量守恒");
        DoQuestionsPHYAty practice = AppHost.next(chapters);
        // the empty list is taken in (its answer cache is set up); the screen stays and shows no error
        AppHost.idleUntil(() -> CacheManager.getInstance().entries != cached, 10000);
        assertTrue(practice.questions.isEmpty());
        assertFalse(practice.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
