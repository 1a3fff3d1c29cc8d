/*
 * Robolectric tests of the user tab's entries. setUp starts a stub server, marks the disclaimer as
 * agreed, logs in, launches the main screen and opens the user tab, waiting for its fragment view.
 * open clicks an entry in that fragment, checks the activity class of the intent the main screen
 * starts, and launches it. The tests then check the shown collections, the achievement numbers,
 * and the year-end page with its preference flag.
 */
package com.melrato.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.AppHost;
import com.melrato.app.BrowerFragment;
import com.melrato.app.R;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.study.course.CourseActivity;
import com.melrato.app.activity.user.TabUserFragmentNew;
import com.melrato.app.activity.user.achievement.AchievementActivity;
import com.melrato.app.activity.user.collection.CollectionActivity;
import com.melrato.app.activity.user.year_end.YearEndAty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.api.CourseApi;
import app.config.PrefKeys;
import app.network.ApiClient;
import app.util.SpUtil;
import stubserver.StubServer;

/** Jobs 38, 39 and 49: the user tab's collections, achievements and year-end review entries. */
@RunWith(RobolectricTestRunner.class)
public class UserTabEntriesTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        // The disclaimer preference is stored as agreed before the main screen starts.
        SpUtil.put(AppHost.app(), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
        AppHost.login("13800000001", "Student2026");
        main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        main.findViewById(R.id.tab4).performClick();
        // The fragment's view is needed by open and the year-end test, so the test waits for it
        // here.
        AppHost.idleUntil(() -> userTab() != null && userTab().getView() != null, 8000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void collectionsListTheCollectedVideosUnderTheirPointAndOpenThem() {
        // collected and un-collected as the course page's star does (1 sets, -1 clears)
        CourseApi courses = ApiClient.getRetrofit().create(CourseApi.class);
        // Video 102 is collected, and video 103 is collected then cleared. Each call answers
        // result 1, so only 102 should be listed.
        assertEquals(1, courses.collectVideo(102, 1).toBlocking().first().getResult());
        assertEquals(1, courses.collectVideo(103, 1).toBlocking().first().getResult());
        assertEquals(1, courses.collectVideo(103, -1).toBlocking().first().getResult());

        CollectionActivity screen = open(R.id.my_collection, CollectionActivity.class);
        AppHost.idleUntil(() -> screen.adapter.getItemCount() > 0, 5000);
        // The visible texts of the list, in view order.
        List<String> shown = AppHost.visibleTexts(screen.recyclerView);
        assertEquals("[牛顿运动定律, 牛顿第二定律, F=ma 的矢量性、瞬时性与独立性]", shown.toString());

        RecyclerView list = screen.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row 1 is opened and must start CourseActivity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(CourseActivity.class.getName(), AppHost.awaitStarted(screen, 3000).getComponent().getClassName());
    }

    @Test
    public void achievementsShowTheUsersProgressAndItsAchievements() {
        AchievementActivity screen = open(R.id.achievement, AchievementActivity.class);
        AppHost.idleUntil(() -> screen.achievement != null && screen.adapter.getItemCount() > 0, 5000);
        assertEquals("学习成就_物理", screen.titleBar.titleView.getText().toString());
        // 41 of 86 videos, 328 of 1200 questions
        assertEquals("47.67%", screen.kpProgressText.getText().toString());
        assertEquals("27.33%", screen.questionProgressText.getText().toString());
        // The sign-in day count on screen must equal the loaded model's value.
        assertEquals(String.valueOf(screen.achievement.getSigninOfMonth()), screen.signDayText.getText().toString());
        assertEquals("初来乍到", screen.adapter.getItem(0).detail.getTitle());
        // The first achievement is marked done (1) and the second is not (0).
        assertEquals(1, screen.adapter.getItem(0).detail.getDone());
        assertEquals(0, screen.adapter.getItem(1).detail.getDone());
    }

    @Test
    public void yearEndReviewIsOfferedOnlyInItsPeriodAndShowsTheReviewPage() {
        // the review ran from 2019-12 to 2020-01 (device clock): today the entry is hidden
        assertEquals(View.GONE, userTab().yearEndView.getVisibility());

        YearEndAty.start(main); // what the entry and the main screen's year-end dialog do
        YearEndAty screen = AppHost.launch(AppHost.awaitStarted(main, 3000));
        // The page fragment is looked up by its tag.
        BrowerFragment page = (BrowerFragment) screen.getSupportFragmentManager().findFragmentByTag("BrowerFragment");
        assertTrue(page.isAdded());
        assertEquals("https://www.test-site.example/user/share2019",
                org.robolectric.Shadows.shadowOf(page.webView).getLastLoadedUrl());
        // The flag is read with a default of true, so false means opening the page stored it as
        // false.
        assertFalse(SpUtil.getBoolean(screen, PrefKeys.KEY_IS_SHOW_YEAR_END_DIALOG, true));
    }

    private <T> T open(int entry, Class<T> type) {
        userTab().getView().findViewById(entry).performClick();
        // Waits up to 5 s for the main screen to start an activity.
        Intent opened = AppHost.awaitStarted(main, 5000);
        assertEquals(type.getName(), opened.getComponent().getClassName());
        // The intent is launched only after its class has been checked, so the cast cannot fail.
        return type.cast(AppHost.launch(opened));
    }

    private TabUserFragmentNew userTab() {
        // Returns the first attached TabUserFragmentNew, or null before the tab is shown. setUp
        // polls this.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabUserFragmentNew) return (TabUserFragmentNew) f;
        }
        return null;
    }
}
