// Stand-in for the Zhuge analytics SDK (not served): only the members this app calls.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/** Event analytics. Nothing is sent anywhere: each event and user profile is only logged. */
public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public void track(Context context, String eventName, HashMap<String, Object> properties) {
        Log.d(TAG, "event " + eventName + ": " + properties);
    }

    public void identify(Context context, String userId, HashMap<String, Object> properties) {
        Log.d(TAG, "user " + userId + ": " + properties);
    }

    /** Events are not queued, so there is nothing to send. */
    public void flush(Context context) {
    }
}
