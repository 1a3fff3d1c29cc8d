/*
 * Runs the whole start as one Robolectric test that prints rather than asserts. It starts the stub
 * server, follows the splash's next intent, and goes through the guide and its consent if that is
 * where the splash leads. On the main screen it then taps three tabs in turn. After each step,
 * print writes the activity's class and its visible texts, and settle lets the main looper run
 * first so replies from the server can land. The server is stopped in finally, so a failure midway
 * still frees it.
 */
package com.melrato.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.splash.SplashActivity;
import com.melrato.app.activity.splash.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The program's start, not a test (the README's start command runs it): Robolectric as the host, the server
 * stand-in running, and each screen reached printed with what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        System.out.println("server stand-in at " + server.baseUrl());
        AppHost.pointAppAt(server);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(splash);
            Intent next = AppHost.awaitStarted(splash, 15000);
            Activity screen = AppHost.launch(next);
            print(screen);
            if (screen instanceof UserGuideActivity) {
                UserGuideActivity guide = (UserGuideActivity) screen;
                // Moving to the last page is what brings up the confirm button (see LaunchTest's
                // swipe test), so it is done before the tap.
                guide.viewPager.setCurrentItem(guide.pageViews.size() - 1);
                AppHost.idleUntil(() -> true, 0);
                print(guide);
                guide.confirmButton.performClick();
                System.out.println("  dialog: " + AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                System.out.println("  (agrees to the privacy terms)");
                ShadowDialog.getLatestDialog().findViewById(R.id.positiveText).performClick();
                // If the splash went straight to the main screen, screen is already a MainActivity
                // and this block is skipped. Otherwise main is reached only through the intent the
                // guide starts after consent.
                screen = AppHost.launch(AppHost.awaitStarted(guide, 5000));
            }
            if (screen instanceof MainActivity) {
                settle(2000);
                print(screen);
                // Each tab's label is printed before its tap, and the screen is printed again
                // after settling, so every block of output pairs a tap with what it led to.
                for (int tab : new int[]{R.id.tab_more, R.id.tab4, R.id.tab3}) {
                    View button = screen.findViewById(tab);
                    System.out.println("  (taps the tab " + AppHost.visibleTexts(button) + ")");
                    button.performClick();
                    settle(2000);
                    print(screen);
                }
            }
            System.out.println("requests served: " + server.requests());
        } finally {
            server.stop();
        }
    }

    /** Lets the screen work for about the given time: the main looper's clock runs on while replies come in. */
    private static void settle(long millis) {
        // end is taken from the wall clock, not the looper's clock, so the wait lasts real time
        // while replies arrive on other threads. The limit leaves 5 s beyond the wanted time:
        // settle(2000) stops after about 2 s, with a limit of 7000.
        long end = System.currentTimeMillis() + millis;
        AppHost.idleUntil(() -> System.currentTimeMillis() > end, millis + 5000);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        System.out.println("  " + AppHost.visibleTexts(activity.getWindow().getDecorView()));
    }
}
