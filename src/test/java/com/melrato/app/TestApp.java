package com.melrato.app;

import android.view.WindowManagerGlobal;

import com.melrato.app.activity.App;
import com.melrato.app.activity.SophixStubApplication;
import com.taobao.sophix.SophixEntry;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Test setup (robolectric.properties): the manifest's application, closing every window when a test ends. Work that
 * a test left running on other threads (a request to the stopped server, a timer) may still post to the main looper after
 * Robolectric reset it; on an open window that post laid out views while the next test was being set up, before
 * its application existed, and that test failed. On a closed window the post changes nothing that is drawn.
 */
public class TestApp extends SophixStubApplication implements TestLifecycleApplication {
    /** The real application, as SophixStubApplication names it. */
    @SophixEntry(App.class)
    static class RealApplication {
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }
}
