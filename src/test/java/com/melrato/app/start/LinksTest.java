package com.melrato.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.Disclaimer;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.ZxPdfViewerAty;
import com.melrato.app.activity.contest.ContestInfoActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.splash.SplashActivity;
import com.melrato.app.activity.splash.UserGuideActivity;
import com.melrato.app.platform.ShadowStackStarts;
import com.melrato.app.service.PushIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.PrefKeys;
import app.util.SpUtil;
import stubserver.StubServer;

/** Jobs 3, 4 and 5: web links, app:// links and pushes, in-app web pages and PDFs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStackStarts.class)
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
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/open?openType=exam&examId=1"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent exam = shadowOf(splash).getNextStartedActivity();
        Intent under = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), under.getComponent().getClassName());
        assertEquals(MainActivity.ORDER_LIST_ACTION, under.getAction());
        assertEquals(ContestInfoActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(1, exam.getIntExtra("examId", 0));
        assertFalse(server.requests().contains("GET api/v1/android/version"));
    }

    @Test
    public void appLinksOpenTheirScreens() {
        assertEquals(BrowerActivity.class.getName(), route("app://www.app.example/webpage?url=https://www.app.example/news/1").getComponent().getClassName());
        Intent live = route("app://www.app.example/liveclass?id=1");
        assertEquals(LiveClassDetailAty.class.getName(), live.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), route("app://www.app.example/unknown").getComponent().getClassName());
    }

    private Intent route(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(RouterActivity.class.getName(),
                AppHost.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void anOpenedPushLeadsToItsPage() {
        PushIntentService push = Robolectric.buildService(PushIntentService.class).create().get();
        push.onNotificationOpened(AppHost.app(), "直播提醒", "", "{\"openUrl\":\"https://www.app.example/page/livereg/12?from=push\"}");
        Intent live = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("app://www.app.example/liveclass?id=12&from=push", live.getDataString());
        push.onNotificationOpened(AppHost.app(), "讲义", "", "{\"openUrl\":\"http://oss-static.example/docs/a.pdf\"}");
        Intent pdf = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ZxPdfViewerAty.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://static.app.example/docs/a.pdf", pdf.getStringExtra(ZxPdfViewerAty.FILE_PATH_KEY));
    }

    @Test
    public void theTermsLinkOpensTheInAppBrowser() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        TextView terms = new Disclaimer(UserGuideActivity.getDisclaimerContext(guide)).protocolView;
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[1].onClick(terms);
        Intent page = shadowOf(guide).getNextStartedActivity();
        BrowerActivity browser = AppHost.launch(page);
        assertEquals("https://zt.course-app.example/terms/privacy/201806/", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
