// Stand-in for the Sophix hot-fix SDK (not served): only the members this app calls.
package com.taobao.sophix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Stub application of the hot fix: the manifest names a subclass of it, and it creates the real
 * application, the class named by the @SophixEntry on one of the subclass's nested classes. The
 * real application is attached to the same base context and gets onCreate and the other
 * application callbacks; the activities' lifecycle events, which reach this stub, are passed on
 * to the callbacks that the real application registered.
 */
public class SophixApplication extends Application {
    private static final String TAG = "SophixApplication";

    private Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        realApplication = createRealApplication();
        if (realApplication != null) {
            attachRealApplication(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (realApplication != null) {
            realApplication.onCreate();
            // The framework sends activity events to this stub, the application the manifest
            // names, so the relay forwards them. It is registered after the real onCreate, and
            // callbacks() rereads the real application's list at each event, so callbacks added
            // later are reached too.
            registerActivityLifecycleCallbacks(new LifecycleRelay());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (realApplication != null) {
            realApplication.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (realApplication != null) {
            realApplication.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (realApplication != null) {
            realApplication.onTrimMemory(level);
        }
    }

    private Application createRealApplication() {
        for (Class<?> nested : getClass().getDeclaredClasses()) {
            SophixEntry entry = nested.getAnnotation(SophixEntry.class);
            if (entry != null) {
                try {
                    return entry.value().newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + entry.value().getName(), e);
                }
            }
        }
        Log.w(TAG, getClass().getName() + " names no @SophixEntry class");
        return null;
    }

    /** As the framework attaches an application: Application.attach, else attachBaseContext. */
    private void attachRealApplication(Context base) {
        try {
            // Application.attach is hidden framework code. If it can't be invoked, only the base
            // context is set, without the package info that attach also stores.
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(realApplication, base);
        } catch (Exception e) {
            try {
                Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attachBaseContext.setAccessible(true);
                attachBaseContext.invoke(realApplication, base);
            } catch (Exception e2) {
                throw new IllegalStateException("cannot attach " + realApplication.getClass().getName(), e2);
            }
        }
    }

    /** Passes each activity event on to the callbacks registered with the real application. */
    private class LifecycleRelay implements ActivityLifecycleCallbacks {

        private Object[] callbacks() {
            try {
                Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                field.setAccessible(true);
                List<?> list = (List<?>) field.get(realApplication);
                // The list is copied under the lock that Application itself takes on it, so a
                // callback that unregisters during the loop leaves the iteration undisturbed.
                synchronized (list) {
                    return list.toArray();
                }
            } catch (Exception e) {
                Log.w(TAG, "activity callbacks of the real application not reachable", e);
                return new Object[0];
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityDestroyed(activity);
            }
        }
    }
}
