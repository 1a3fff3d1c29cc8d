// Stand-in for Umeng analytics (not served): only the members this app calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Page-session analytics. Nothing is sent anywhere: each page start and end is only logged. */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
