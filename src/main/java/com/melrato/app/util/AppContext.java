package com.melrato.app.util;

import android.content.Context;

import com.melrato.app.activity.App;

/**
 * The application context, for code that has no context of its own.
 */
public class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return App.getInstance().getApplicationContext();
    }

    public static Context getContext() {
        return get();
    }
}
