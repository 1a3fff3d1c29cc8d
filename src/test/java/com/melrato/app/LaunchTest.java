/*
 * Drives the app's start under Robolectric against a fresh stub server for each test: setUp starts
 * the server and points the app at it, and tearDown stops it. Each test builds the splash or guide
 * screen, reads through AppHost the intent that screen started, and launches it in turn. The
 * consent and guide preferences written through SpUtil decide where the splash leads. A test that
 * wants the main screen straight away therefore writes both keys before building the splash.
 */
package com.melrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.SophixStubApplication;
import com.melrato.app.activity.splash.SplashActivity;
import com.melrato.app.activity.splash.UserGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.config.PrefKeys;
import app.util.SpUtil;
import stubserver.StubServer;

/** Job 1: the start, from the splash through the guide and its privacy consent to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchGoesThroughTheGuideAndItsConsentToMain() {
        // The application class checked here is the one the test setup names (TestApp extends it).
        // This line guards the setup as much as the app.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SophixStubApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting for the next screen's intent also gives the splash's version request time to
        // reach the server, so the request log is read only afterwards.
        Intent next = AppHost.awaitStarted(splash, 10000);
        assertTrue(server.requests().contains("GET api/v1/android/version"));
        assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());

        UserGuideActivity guide = AppHost.launch(next);
        guide.confirmButton.performClick();
        // positiveText is the consent dialog's agree button. One click must both store the consent
        // and start the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveText).performClick();
        assertTrue(SpUtil.get(guide, PrefKeys.KEY_IS_AGREE_DISCLAIMER, false));
        assertEquals(MainActivity.class.getName(), AppHost.awaitStarted(guide, 1000).getComponent().getClassName());
    }

    @Test
    public void decliningTheConsentNeverOpensMain() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        guide.confirmButton.performClick();
        // neutralText declines. The read below falls back to true, so the assertion passes only if
        // false was actually stored, not merely left unwritten.
        ShadowDialog.getLatestDialog().findViewById(R.id.neutralText).performClick();
        assertEquals(false, SpUtil.get(guide, PrefKeys.KEY_IS_AGREE_DISCLAIMER, true));
        assertEquals(null, org.robolectric.Shadows.shadowOf(guide).peekNextStartedActivity());
    }

    @Test
    public void withTheConsentGivenTheSplashOpensMain() {
        SpUtil.put(AppHost.app(), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
        // Consent given and the guide flag off is the state of an app that has passed the guide,
        // and from it the splash is expected to start the main screen directly.
        SpUtil.put(AppHost.app(), PrefKeys.KEY_IS_SHOW_GUIDE_LAUNCH, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), AppHost.awaitStarted(splash, 10000).getComponent().getClassName());
    }

    @Test
    public void swipingBackFromTheLastGuidePageKeepsItsButtonHidden() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // The pages are jumped without animation, from the last one back to index 1 and then to
        // the last again. Idling 300 ms after each jump lets posted visibility changes run. The
        // confirm button must then be hidden away from the last page and shown again on it.
        guide.viewPager.setCurrentItem(2, false);
        guide.viewPager.setCurrentItem(1, false);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, guide.confirmButton.getVisibility());
        guide.viewPager.setCurrentItem(2, false);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, guide.confirmButton.getVisibility());
    }
}
