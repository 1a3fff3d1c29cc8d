// Stand-in for the SensorsData analytics SDK (not served): only the members this app calls.
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** The calls that the build plugin puts where push intents arrive; they are only logged. */
public class PushAutoTrackHelper {
    private static final String TAG = "PushAutoTrackHelper";

    public static void onBroadcastReceiver(BroadcastReceiver receiver, Context context, Intent intent) {
        Log.d(TAG, receiver.getClass().getSimpleName() + " got " + intent);
    }

    public static void onNewIntent(Object target, Intent intent) {
        Log.d(TAG, target.getClass().getSimpleName() + " got " + intent);
    }
}
