package com.melrato.app;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test setup (robolectric.properties): RxJava 1 reads the Android API level by loading android.os.Build through the
 * system class loader, which under Robolectric holds the plain android-all jar whose Build cannot initialise outside
 * the sandbox. This answers the level from the sandbox's Build instead, as a device would.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowRxPlatform {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
