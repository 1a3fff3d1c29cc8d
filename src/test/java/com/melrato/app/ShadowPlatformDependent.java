package com.melrato.app;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host support: RxJava 1 finds the Android version by loading android.os.Build through the system class loader,
 * where the test class path's android-all cannot initialize it (its SystemProperties are native). Here RxJava reads the
 * version of the Android that Robolectric runs (robolectric.properties instruments rx.internal.util for this).
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
