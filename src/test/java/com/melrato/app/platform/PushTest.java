package com.melrato.app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alibaba.sdk.android.push.PushMessages;
import com.melrato.app.AppHost;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.RouterActivity;
import com.melrato.app.activity.ZxPdfViewerAty;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.user.message.MessageActivity;
import com.melrato.app.service.PushIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** Job 53: a push notification the user opens reaches PushIntentService, whose link RouterActivity opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStackStarts.class)
public class PushTest {

    /** The push SDK hands the opened notification to the app's service; returns the screen it starts, if any. */
    private static Intent openNotification(String openUrl) {
        HashMap<String, String> extra = new HashMap<>();
        if (openUrl != null) extra.put("openUrl", openUrl);
        Intent push = new Intent(AppHost.app(), PushIntentService.class)
                .putExtra(PushMessages.EXTRA_TYPE, PushMessages.TYPE_NOTIFICATION_OPENED)
                .putExtra(PushMessages.EXTRA_TITLE, "上课提醒").putExtra(PushMessages.EXTRA_MAP, extra);
        Robolectric.buildService(PushIntentService.class, push).create().startCommand(0, 1);
        try {
            AppHost.idleUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 2000);
        } catch (AssertionError nothingStarted) {
            return null;
        }
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    /** The system gives an app:// link to RouterActivity, which opens its screen and closes. */
    private static Intent route(Intent link) {
        ResolveInfo target = AppHost.app().getPackageManager().resolveActivity(link, 0);
        assertEquals(RouterActivity.class.getName(), target.activityInfo.name);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        assertTrue(router.isFinishing());
        Intent screen = shadowOf(AppHost.app()).getNextStartedActivity();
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
    public void eachKindOfLinkOpensItsScreen() {
        // a live class sign-up page becomes the app's live class link, its query kept
        Intent live = route(openNotification("https://www.app.example/page/livereg/77?from=push"));
        assertEquals(LiveClassDetailAty.class.getName(), live.getComponent().getClassName());
        assertEquals("77", live.getStringExtra("classId"));

        // a PDF on the old storage host is read from the static host over https
        Intent pdf = openNotification("http://oss-static.example/notes/unit1.pdf");
        assertEquals(ZxPdfViewerAty.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://static.app.example/notes/unit1.pdf", pdf.getStringExtra(ZxPdfViewerAty.FILE_PATH_KEY));

        Intent web = openNotification("https://www.app.example/news/12");
        assertEquals(BrowerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.app.example/news/12", web.getStringExtra("param_url"));

        // with no link the notification opens nothing
        assertNull(openNotification(null));
    }
}
