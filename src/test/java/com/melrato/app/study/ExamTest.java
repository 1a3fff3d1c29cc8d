package com.melrato.app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.contest.ContestInfoActivity;
import com.melrato.app.activity.contest.exam.ExamActivity;
import com.melrato.app.activity.contest.exam.ExamExplainActivity;
import com.melrato.app.activity.contest.exam.ExamMode;
import com.melrato.app.activity.more.contest.ContestListActivity;
import com.melrato.app.adapter.contest.ContestPagerAdapter;
import com.melrato.app.adapter.contest.ContestQuesDetailAdapter;
import com.melrato.app.widget.question.ChoiceGroupView;
import com.robinhood.ticker.TickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.ContestRefreshEvent;
import app.subject.SubjectRepository;
import org.greenrobot.eventbus.EventBus;

import stubserver.StubServer;

/** Job 34: an online exam from the list through its rules to sitting it, handing it in and its mark. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StudySupport.startServer();
        AppHost.loginOnScreen("13800000001", "Student2026");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void anExamIsStartedAfterItsRulesAndHandedIn() {
        ContestListActivity list = AppHost.launch(new Intent(AppHost.app(), ContestListActivity.class));
        StudySupport.awaitText(list, "2026 物理竞赛力学摸底测试");
        // open now, not yet open, closed: told by the exam's window
        for (String state : new String[]{"进行中", "未开始", "已结束"}) StudySupport.awaitText(list, state);
        StudySupport.tap(list, "2026 物理竞赛力学摸底测试");
        ContestInfoActivity info = AppHost.next(list);
        StudySupport.awaitText(info, "牛顿定律与运动学");

        info.findViewById(R.id.btn_start).performClick();
        ExamExplainActivity rules = AppHost.next(info);
        // the start button stays off until the notice has been shown for its countdown
        assertTrue(!rules.findViewById(R.id.btn_counter).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        rules.findViewById(R.id.btn_counter).performClick();
        ExamActivity exam = AppHost.next(rules);
        assertTrue(server.requests().contains("GET api/v1/Exam/start"));

        // the first question is answered right (C); the other two are left open
        AppHost.idleUntil(() -> StudySupport.find(exam.findViewById(R.id.recyclerView), ChoiceGroupView.class) != null, 10000);
        ChoiceGroupView choices = StudySupport.find(exam.findViewById(R.id.recyclerView), ChoiceGroupView.class);
        choices.items.get(2).findViewById(R.id.content).performClick();
        AppHost.idleUntil(() -> server.requests().contains("POST api/v1/Exam/answer"), 10000);
        // a blank of the second question is typed in: no picture viewer comes up over the exam
        exam.findViewById(R.id.questions_card).performClick();
        StudySupport.tap(StudySupport.awaitDialog("下一题"), "下一题");
        AppHost.idleUntil(() -> StudySupport.find(exam.findViewById(R.id.recyclerView), EditText.class) != null, 10000);
        StudySupport.find(exam.findViewById(R.id.recyclerView), EditText.class).setText("3");
        assertNull(shadowOf(exam).peekNextStartedActivity());

        exam.findViewById(R.id.btn_confirm).performClick();
        StudySupport.awaitDialog("有2道题目未完成作答");
        StudySupport.confirm();
        AppHost.idleUntil(exam::isFinishing, 10000);
        assertTrue(server.requests().contains("POST api/v1/Exam/submit"));
        // the info screen reloads and shows the mark the server gave: 10 of 40
        AppHost.idleUntil(() -> "10".equals(((TextView) info.findViewById(R.id.tv_score)).getText().toString()), 10000);
        // its details: the answer marked right, while the key waits for the release date
        StudySupport.pause();
        info.findViewById(R.id.btn_1).performClick();
        ExamActivity detail = AppHost.next(info);
        StudySupport.awaitText(detail, "回答正确");
    }

    @Test
    public void aClosedExamsTablesAreFilledOnceOnAReload() {
        // the student sat the closed quiz within its window: 10 of 20
        long start = System.currentTimeMillis() / 1000 - 13 * 86400;
        server.store.table("study_exam_attempts").add(new HashMap<>(Map.of("exam_id", 2, "user_id", "10001", "attempt", 1,
                "start_at", start, "end_at", start + 600, "mark", 10, "answers", new HashMap<>(),
                "marks", new HashMap<>(Map.of("30001", 10, "30003", 0)))));
        // the subject list is in, as the splash screen leaves it: the physics charts and tables show
        SubjectRepository.refreshSubjects();
        AppHost.idleUntil(() -> "PHY".equals(SubjectRepository.getCurrentSubject().getSubject()), 10000);
        ContestListActivity list = AppHost.launch(new Intent(AppHost.app(), ContestListActivity.class));
        StudySupport.awaitText(list, "2026 寒假力学小测");
        StudySupport.tap(list, "2026 寒假力学小测");
        ContestInfoActivity info = AppHost.next(list);
        TableLayout forecasts = info.findViewById(R.id.table1);
        AppHost.idleUntil(() -> forecasts.getChildCount() > 0, 10000);
        int rows = forecasts.getChildCount();

        // a refresh event reloads the screen: its table holds the same rows, not a second set after them
        View last = forecasts.getChildAt(rows - 1);
        EventBus.getDefault().post(new ContestRefreshEvent());
        AppHost.idleUntil(() -> forecasts.getChildAt(forecasts.getChildCount() - 1) != last, 10000);
        assertEquals(rows, forecasts.getChildCount());
    }

    @Test
    public void aLikeAnsweredAfterTheStudentMovedOnStaysOnItsQuestion() {
        // the student is sitting the exam; the server answers the like on question 1 (result 1, as the app reads it)
        // only once question 2 is shown
        long now = System.currentTimeMillis() / 1000;
        server.store.table("study_exam_attempts").add(new HashMap<>(Map.of("exam_id", 1, "user_id", "10001", "attempt", 1,
                "start_at", now, "end_at", 0, "mark", 0, "answers", new HashMap<>(), "marks", new HashMap<>())));
        CountDownLatch moved = new CountDownLatch(1);
        server.route("GET", "api/v1/Question/interesting", request -> moved.await(10, TimeUnit.SECONDS) ? StubServer.ok("result", 1, "interesting", 1) : null);
        ExamActivity exam = AppHost.launch(new Intent(AppHost.app(), ExamActivity.class).putExtra("title", "考试").putExtra("examId", 1)
                .putExtra("leftTime", 1800).putExtra("examMode", ExamMode.EXAM).putExtra("offlineAt", now + 86400).putExtra("startAt", now));
        AppHost.idleUntil(() -> StudySupport.find(exam.findViewById(R.id.recyclerView), ChoiceGroupView.class) != null, 10000);
        RecyclerView pages = exam.findViewById(R.id.recyclerView);
        ((ContestPagerAdapter.ContestPagerItemVH) pages.findViewHolderForAdapterPosition(0)).recyclerView
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_container).performClick();
        exam.findViewById(R.id.questions_card).performClick();
        StudySupport.tap(StudySupport.awaitDialog("下一题"), "下一题");
        StudySupport.awaitText(exam, "第2题");
        moved.countDown();
        AppHost.idleUntil(() -> ((ContestPagerAdapter) pages.getAdapter()).getQuestions().get(0).getSelf_interesting() == 1, 10000);
        // question 2 still shows its own count, not question 1's new one
        View page2 = ((ContestPagerAdapter.ContestPagerItemVH) pages.findViewHolderForAdapterPosition(1)).recyclerView
                .findViewHolderForAdapterPosition(0).itemView;
        assertEquals("0", ((TickerView) page2.findViewById(R.id.tv_like)).getText());
    }

    @Test
    public void aPictureBatchWithOneFailedUploadStillSavesThePictureThatUploaded() throws Exception {
        // the first upload asked for is refused, the other one accepted
        AtomicInteger uploads = new AtomicInteger();
        ExamActivity exam = examWithPictureAnswers(() -> uploads.getAndIncrement() > 0);
        List<String> pictureAnswers = new CopyOnWriteArrayList<>();
        server.route("POST", "api/v1/Exam/answer", request -> pictureAnswers.add(request.param("img_answer", "")) ? StubServer.ok() : null);
        exam.uploadPictures(List.of(picture("1.png"), picture("2.png")));
        // the picture that uploaded is the sub-question's answer
        AppHost.idleUntil(() -> pictureAnswers.contains("[\"exam/answer.png\"]"), 10000);
    }

    @Test
    public void aPictureUploadedAfterTheStudentMovedOnIsNotDrawnOnTheQuestionShown() throws Exception {
        // the upload is accepted only once question 3, with its own picture answer at the same place, is shown
        CountDownLatch moved = new CountDownLatch(1);
        ExamActivity exam = examWithPictureAnswers(() -> moved.await(10, TimeUnit.SECONDS));
        exam.uploadPictures(List.of(picture("1.png")));
        for (String next : new String[]{"第2题", "第3题"}) {
            exam.findViewById(R.id.questions_card).performClick();
            StudySupport.tap(StudySupport.awaitDialog("下一题"), "下一题");
            StudySupport.awaitText(exam, next);
        }
        RecyclerView page3 = ((ContestPagerAdapter.ContestPagerItemVH) ((RecyclerView) exam.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2)).recyclerView;
        page3.scrollToPosition(page3.getAdapter().getItemCount() - 1);
        AppHost.idleUntil(() -> StudySupport.shows(exam, "添加图片"), 10000);
        moved.countDown();
        AppHost.idleUntil(() -> server.requests().contains("POST api/v1/Exam/answer"), 10000);
        // question 1's picture is not drawn on question 3's answer
        assertEquals(0, ((ContestQuesDetailAdapter.AnswerVH) page3.findViewHolderForAdapterPosition(page3.getAdapter().getItemCount() - 1)).imageContainer.getChildCount());
    }

    /**
     * Questions 1 and 3 also ask for a written solution, answered with pictures; an upload the server accepts goes to
     * the object store, which the server plays (as a proxy). Returns the exam with question 1's picture requested.
     */
    private ExamActivity examWithPictureAnswers(Callable<Boolean> accept) {
        long now = System.currentTimeMillis() / 1000;
        server.store.table("study_exam_attempts").add(new HashMap<>(Map.of("exam_id", 1, "user_id", "10001", "attempt", 1,
                "start_at", now, "end_at", 0, "mark", 0, "answers", new HashMap<>(), "marks", new HashMap<>())));
        for (String id : new String[]{"30001", "30003"}) {
            ((List<Object>) server.store.find("study_questions", "question_id", id).get("subs")).add(Map.of("type", 4, "sub", "<p>写出理由</p>"));
        }
        server.route("GET", "api/v1/Exam/getAnswerOssSts", request -> StubServer.ok("data", !accept.call() ? Map.of("status", 500)
                : Map.of("status", 200, "Endpoint", "http://oss.invalid", "Bucket", "answers", "ObjectKey", "exam/answer.png",
                "AccessKeyId", "STS.id", "AccessKeySecret", "secret", "SecurityToken", "token")));
        server.route("PUT", "exam/answer.png", request -> "");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
        ExamActivity exam = AppHost.launch(new Intent(AppHost.app(), ExamActivity.class).putExtra("title", "考试").putExtra("examId", 1)
                .putExtra("leftTime", 1800).putExtra("examMode", ExamMode.EXAM).putExtra("offlineAt", now + 86400).putExtra("startAt", now));
        AppHost.idleUntil(() -> StudySupport.find(exam.findViewById(R.id.recyclerView), ChoiceGroupView.class) != null, 10000);
        RecyclerView page = ((ContestPagerAdapter.ContestPagerItemVH) ((RecyclerView) exam.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0)).recyclerView;
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        AppHost.idleUntil(() -> StudySupport.shows(exam, "添加图片"), 10000);
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        StudySupport.tap(exam, "添加图片");
        return exam;
    }

    private static String picture(String name) throws Exception {
        File file = new File(AppHost.app().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1});
        return file.getPath();
    }
}
