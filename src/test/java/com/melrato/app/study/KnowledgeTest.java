package com.melrato.app.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.study.CourseListNewActivity;
import com.melrato.app.activity.study.KnowledgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 31: the knowledge points of the subject, and a chapter that stays locked until its achievement is held. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {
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
        StudySupport.loginStudent();
        MainActivity main = StudySupport.exerciseTab();
        main.findViewById(R.id.btn_knowledge).performClick();
        KnowledgeActivity knowledge = StudySupport.next(main);
        StudySupport.awaitText(knowledge, "电磁学");
        assertTrue(StudySupport.shows(knowledge, "力学"));

        StudySupport.tap(knowledge, "电磁学");
        CourseListNewActivity chapter = StudySupport.next(knowledge);
        StudySupport.awaitText(chapter, "电磁学 (锁定)");
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.tv_lock_hint).getVisibility());
        chapter.findViewById(R.id.tv_lock_hint).performClick();
        StudySupport.awaitDialog("立即获取「刷题达人」解锁此章节");
    }
}
