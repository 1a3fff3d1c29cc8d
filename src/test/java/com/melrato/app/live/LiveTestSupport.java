package com.melrato.app.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrato.app.AppHost;
import com.melrato.app.activity.live.live_play.chat.ZhixinIMService;

import org.robolectric.Robolectric;

import java.util.List;

import stubserver.ImSocketServer;
import stubserver.StubServer;

/**
 * What the live tests share: a server the IM node's certificate is trusted for, the IM service that answers the app's
 * binds, and finding and tapping what a person sees.
 */
final class LiveTestSupport {

    private LiveTestSupport() {
    }

    static StubServer startServer() throws Exception {
        StubServer server = AppHost.serveConsented();
        // the IM node's certificate is made for the run: this JVM trusts it (the app's own trust is untouched)
        System.setProperty("javax.net.ssl.trustStore", ImSocketServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", ImSocketServer.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    /** Robolectric runs no service of itself: the IM service is made here and answers the app's binds. */
    static ZhixinIMService imService() {
        ZhixinIMService service = Robolectric.buildService(ZhixinIMService.class).create().get();
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHost.app(), ZhixinIMService.class), service.onBind(null));
        return service;
    }

    /** Hands the service the starts (connect, join) the app has sent it since the last call. */
    static void forwardStarts(ZhixinIMService service) {
        Intent intent;
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            if (ZhixinIMService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Waits for the activity to start another one and brings that one up. */
    static <T extends Activity> T next(Activity from) {
        return AppHost.launch(AppHost.awaitStarted(from, 10000));
    }

    static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void awaitText(Activity activity, String text) {
        try {
            AppHost.idleUntil(() -> shows(activity, text), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity));
        }
    }

    /** Taps the visible view showing the text (or the nearest clickable view around it). */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text in a window's views (a dialog's, for one). */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppHost.visibleTexts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AppHost.spaceTap();
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
