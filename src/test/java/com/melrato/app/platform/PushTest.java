/*
 * Robolectric tests for what follows when a user opens a push notification. A push-SDK Intent
 * carrying the notification-opened type and an openUrl is run through PushIntentService, and the
 * activity it starts is captured. App links are resolved through the package manager to
 * RouterActivity, which is built with the link and must be finishing right after it starts its
 * target screen. ShadowStackStarts is installed so that starts made through a task stack land in
 * the list that getNextStartedActivity reads. The last tests check how RouterActivity maps course
 * and achievement links, and what it opens when a course id is missing.
 */
package com.melrato.app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.sdk.android.push.PushMessages;
import com.melrato.app.AppHost;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.ZxPdfViewerAty;
import com.melrato.app.activity.study.course.CourseActivity;
import com.melrato.app.activity.user.achievement.AchievementActivity;
import com.melrato.app.activity.user.message.MessageActivity;
import com.melrato.app.bean.course.CourseTransPackage;
import com.melrato.app.service.PushIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import app.config.PrefKeys;
import app.util.SpUtil;
import stubserver.StubServer;

/** Job 53: a push notification the user opens reaches PushIntentService, whose link RouterActivity opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStackStarts.class)
public class PushTest {

    /** The push SDK hands the opened notification to the app's service; returns the screen it starts, if any. */
    private static Intent openNotification(String openUrl) {
        HashMap<String, String> extra = new HashMap<>();
        // A null openUrl leaves the map empty, and the web-link test expects that to start
        // nothing.
        if (openUrl != null) extra.put("openUrl", openUrl);
        Intent push = new Intent(AppHost.app(), PushIntentService.class)
                .putExtra(PushMessages.EXTRA_TYPE, PushMessages.TYPE_NOTIFICATION_OPENED)
                .putExtra(PushMessages.EXTRA_TITLE, "上课提醒").putExtra(PushMessages.EXTRA_MAP, extra);
        // Creates the service and delivers the push Intent with flags 0 and start id 1.
        Robolectric.buildService(PushIntentService.class, push).create().startCommand(0, 1);
        try {
            // A timeout from idleUntil surfaces as an AssertionError. Catching it turns two
            // seconds with no started activity into a null result instead of a failed test.
            AppHost.idleUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 2000);
        } catch (AssertionError nothingStarted) {
            return null;
        }
        // Removes the started Intent from the application's list, so the next call does not see it
        // again.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    /** The system gives an app:// link to RouterActivity, which opens its screen and closes. */
    private static Intent route(Intent link) {
        ResolveInfo target = AppHost.app().getPackageManager().resolveActivity(link, 0);
        // Checks the manifest routing first: the link as built must resolve to RouterActivity
        // before that activity is built by hand with it.
        assertEquals(RouterActivity.class.getName(), target.activityInfo.name);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        assertTrue(router.isFinishing());
        Intent screen = shadowOf(AppHost.app()).getNextStartedActivity();
        // Only the first recorded start is the target screen. Clearing the rest keeps them from
        // being read by the next route or openNotification call.
        shadowOf(AppHost.app()).clearNextStartedActivities(); // the parent screens of its task stack
        return screen;
    }

    @Test
    public void aMessagesNotificationOpensTheMessages() {
        Intent link = openNotification("app://www.app.example/messages");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(MessageActivity.class.getName(), route(link).getComponent().getClassName());
    }

    @Test
    public void aWebLinkOpensTheBrowserAPdfTheViewerAndNoLinkNothing() {
        Intent web = openNotification("https://www.app.example/news/12");
        assertEquals(BrowerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.app.example/news/12", web.getStringExtra(BrowerActivity.PARAM_URL));
        Intent pdf = openNotification("https://www.app.example/docs/plan.pdf");
        assertEquals(ZxPdfViewerAty.class.getName(), pdf.getComponent().getClassName());
        // With no openUrl nothing starts, and openNotification returns null after its two-second
        // wait.
        assertNull(openNotification(null));
    }

    @Test
    public void aLiveSignUpLinkKeepsTheParametersAfterItsClassId() {
        Intent link = openNotification("https://www.app.example/#livereg/101?utm_source=push&utm_medium=notice");
        assertEquals("app://www.app.example/liveclass?id=101&utm_source=push&utm_medium=notice", link.getDataString());
    }

    @Test
    public void aNotificationWithAnEmptyPayloadOpensNothing() {
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        // The empty payload goes straight to onNotificationOpened, and the started list is read at
        // once without waiting.
        service.onNotificationOpened(AppHost.app(), "上课提醒", "", "");
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void withTheAppRunningCourseAndAchievementLinksOpenOverMain() throws Exception {
        StubServer server = AppHost.startServer();
        AppHost.pointAppAt(server);
        SpUtil.putBoolean(AppHost.app(), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
        // Main is started first and its own starts are cleared, so the route calls below see only
        // what the router starts while the app is running.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(AppHost.app()).clearNextStartedActivities();

        Intent course = route(link("courses?id_1=1&id_2=11&id_3=111"));
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        // The extras need CourseTransPackage's class loader to unparcel it. The id read back is
        // 111, the value of id_3, the deepest of the three ids in the link.
        course.setExtrasClassLoader(CourseTransPackage.class.getClassLoader());
        assertEquals(111, ((CourseTransPackage) course.getParcelableExtra(CourseActivity.EXTRA_COURSE_TRANS_PACKAGE)).getId());
        assertEquals(AchievementActivity.class.getName(), route(link("achievement")).getComponent().getClassName());
        // This test starts its own stub server, since the class has no setUp, and stops it at the
        // end.
        server.stop();
    }

    @Test
    public void aCourseLinkMissingAnIdOpensMain() {
        // Without id_3 the router starts MainActivity instead of CourseActivity.
        assertEquals(MainActivity.class.getName(), route(link("courses?id_1=1&id_2=11")).getComponent().getClassName());
    }

    private static Intent link(String pathAndQuery) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("app://www.app.example/" + pathAndQuery));
    }
}
