package com.melrato.app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrato.app.activity.App;

/**
 * Toasts over the application context, shown on the main thread whatever thread calls. An empty
 * message shows nothing. show, showMessage, showText, showError, showToast and e are the names the
 * callers use.
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void showWithDuration(final CharSequence message, final int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), message, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    public static void show(CharSequence message) {
        showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(CharSequence message) {
        show(message);
    }

    public static void showMessage(CharSequence message, int duration) {
        showWithDuration(message, duration);
    }

    public static void showText(CharSequence message, int duration) {
        showWithDuration(message, duration);
    }

    public static void showToast(CharSequence message) {
        show(message);
    }

    public static void showError(CharSequence message) {
        show(message);
    }

    public static void e(CharSequence message) {
        show(message);
    }

    public static void showResource(int resId) {
        show(App.getInstance().getString(resId));
    }

    public static void showTextRes(int resId) {
        showResource(resId);
    }
}
