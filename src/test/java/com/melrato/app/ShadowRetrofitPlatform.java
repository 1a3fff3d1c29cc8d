package com.melrato.app;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

/**
 * Test setup (robolectric.properties): Retrofit picks its Android platform only on a Dalvik VM, so under Robolectric
 * it would answer calls on OkHttp's threads. This hands it the Android platform, whose callbacks run on the main
 * looper as on a device.
 */
@Implements(className = "retrofit2.Platform")
public class ShadowRetrofitPlatform {
    private static Object android;

    @Implementation
    protected static synchronized Object get() throws ReflectiveOperationException {
        if (android == null) {
            Constructor<?> constructor = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
            constructor.setAccessible(true);
            android = constructor.newInstance();
        }
        return android;
    }
}
