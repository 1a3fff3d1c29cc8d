package com.melrato.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.Disclaimer;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.contest.ContestInfoActivity;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.splash.SplashActivity;
import com.melrato.app.activity.splash.UserGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.PrefKeys;
import app.util.SpUtil;
import stubserver.StubServer;

/** Jobs 3 and 5: a web link into the app, the in-app web page (app:// links and pushes: platform.PushTest). */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
        SpUtil.put(AppHost.app(), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWebLinkToAnExamOpensItAboveMain() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melrato://open?openType=exam&examId=1")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving with the browsable category and MATCH_DEFAULT_ONLY checks the same manifest
        // filter that a link from a browser goes through.
        assertEquals(SplashActivity.class.getName(), AppHost.app().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The target screen is recorded before Main, so the first start read is the exam and the
        // second is Main with ORDER_LIST_ACTION.
        Intent exam = shadowOf(splash).getNextStartedActivity();
        Intent under = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), under.getComponent().getClassName());
        assertEquals(MainActivity.ORDER_LIST_ACTION, under.getAction());
        assertEquals(ContestInfoActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(1, exam.getIntExtra("examId", 0));
        // Opening from a link must not call the version-check endpoint.
        assertFalse(server.requests().contains("GET api/v1/android/version"));
        ContestInfoActivity info = AppHost.launch(exam);
        // Waits up to ten seconds for the exam's title from the stub data to appear, which shows
        // that the screen loaded its details from the server.
        AppHost.idleUntil(() -> AppHost.visibleTexts(info.getWindow().getDecorView()).contains("2026 物理竞赛力学摸底测试"), 10000);
    }

    @Test
    public void aWebLinkToALiveClassWithAnEmptyDeadlineOpensIt() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melrato://open?openType=live&classId=1&subclassId=1&deadline_at=")).addCategory(Intent.CATEGORY_BROWSABLE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent live = shadowOf(splash).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), live.getComponent().getClassName());
        // An empty deadline_at value must arrive as -1; the 0 default would reveal a missing
        // extra.
        assertEquals(-1L, live.getLongExtra("deadline_at", 0)); // the room takes the deadline from the server
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTermsLinkOpensTheInAppBrowser() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        TextView terms = new Disclaimer(UserGuideActivity.getDisclaimerContext(guide)).protocolView;
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // The second clickable span in the disclaimer text is the one that opens the policy page.
        links[1].onClick(terms);
        Intent page = shadowOf(guide).getNextStartedActivity();
        BrowerActivity browser = AppHost.launch(page);
        // The browser's web view must have loaded exactly this policy address.
        assertEquals("https://zt.course-app.example/terms/privacy/201806/", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void aSignUpLinkWithoutAClassIdLoadsInTheBrowser() {
        BrowerActivity browser = AppHost.launch(new Intent(AppHost.app(), BrowerActivity.class)
                .putExtra(BrowerActivity.PARAM_URL, "https://www.app.example/news/12"));
        // A false result from shouldOverrideUrlLoading means the web view loads the list link
        // itself rather than the client taking it over.
        assertFalse(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://www.app.example/#livereg/list"));
    }
}
