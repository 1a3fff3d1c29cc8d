/*
 * Covers the knowledge screen reached from the exercise tab. setUp only starts the server and each
 * test logs in itself, so the first test can change the user's answered count in the store before
 * logging in. That test then checks that "电磁学" opens locked and that tapping its hint names the
 * missing achievement. The second test picks a point as study target through the target picker,
 * checks the stored skill_id, then reopens the knowledge screen, where the target card leads to a
 * learning map listing the path.
 */
package com.melrato.app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.study.CourseListNewActivity;
import com.melrato.app.activity.study.KnowledgeActivity;
import com.melrato.app.activity.study.LearningMapActivity;
import com.melrato.app.activity.study.TargetKnowPointSelectAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** Job 31: the knowledge points of the subject, a chapter that stays locked until its achievement is held, a study target and its learning map. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
    /**
     * Stub backend; its store is edited before login and read after the target is confirmed.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StudySupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aChapterStaysLockedUntilItsAchievementIsHeld() {
        // 96 questions answered: 4 short of 刷题达人, the achievement that opens 电磁学
        server.store.find("users", "user_id", "10001").put("question_answed", 96);
        // Logging in after the store edit makes the app load the count of 96.
        AppHost.loginOnScreen("13800000001", "Student2026");
        MainActivity main = StudySupport.exerciseTab();
        main.findViewById(R.id.btn_knowledge).performClick();
        KnowledgeActivity knowledge = AppHost.next(main);
        StudySupport.awaitText(knowledge, "电磁学");
        // The locked chapter is listed alongside "力学", not hidden.
        assertTrue(StudySupport.shows(knowledge, "力学"));

        StudySupport.tap(knowledge, "电磁学");
        CourseListNewActivity chapter = AppHost.next(knowledge);
        // The chapter title carries the "(锁定)" suffix while the achievement is missing.
        StudySupport.awaitText(chapter, "电磁学 (锁定)");
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.tv_lock_hint).getVisibility());
        chapter.findViewById(R.id.tv_lock_hint).performClick();
        // Tapping the hint opens a dialog naming "刷题达人" as the way to unlock.
        StudySupport.awaitDialog("立即获取「刷题达人」解锁此章节");
    }

    @Test
    public void aChosenTargetLeadsTheLearningMap() {
        AppHost.loginOnScreen("13800000001", "Student2026");
        MainActivity main = StudySupport.exerciseTab();
        main.findViewById(R.id.btn_knowledge).performClick();
        KnowledgeActivity knowledge = AppHost.next(main);
        StudySupport.awaitText(knowledge, "力学");
        knowledge.findViewById(R.id.select_target_card).performClick();
        TargetKnowPointSelectAct targets = AppHost.next(knowledge);
        StudySupport.awaitText(targets, "力学");
        StudySupport.tap(targets, "力学");
        CourseListNewActivity chapter = AppHost.next(targets);
        StudySupport.awaitText(chapter, "牛顿运动定律");
        StudySupport.tap(chapter, "牛顿运动定律");
        StudySupport.awaitText(chapter, "牛顿第二定律");
        StudySupport.tap(chapter, "牛顿第二定律");
        ((AlertDialog) StudySupport.awaitDialog("确定把这节课加入学习目标吗")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> server.store.find("study_targets", "user_id", "10001") != null, 10000);
        // The tapped point, "牛顿第二定律", is stored as skill_id 102.
        assertEquals("102", Store.text(server.store.find("study_targets", "user_id", "10001").get("skill_id")));

        // back on the knowledge screen the target leads to its learning map
        StudySupport.pause();
        // The same main screen is reused after pausing, so the knowledge screen is opened fresh
        // and reloads with the target.
        main.findViewById(R.id.btn_knowledge).performClick();
        knowledge = AppHost.next(main);
        // "我的目标" on the card shows that the saved target was read back.
        StudySupport.awaitText(knowledge, "我的目标");
        knowledge.findViewById(R.id.select_target_card).performClick();
        LearningMapActivity map = AppHost.next(knowledge);
        // the path up to the target: the point being learnt, then the target, not begun
        StudySupport.awaitText(map, "惯性与牛顿第一定律");
        // subList(1, 7) skips the first visible text and takes six: name, state and difficulty for
        // each of the two points on the path.
        assertEquals(List.of("惯性与牛顿第一定律", "进行中", "难度 1", "牛顿第二定律", "未开始", "难度 2"),
                AppHost.visibleTexts(map.findViewById(R.id.recyclerView)).subList(1, 7));
    }
}
