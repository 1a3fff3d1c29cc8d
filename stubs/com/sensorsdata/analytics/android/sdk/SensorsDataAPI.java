// Stand-in for the SensorsData analytics SDK (not served): only the members this app calls.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Event analytics. Nothing is sent anywhere: the SDK keeps the logged-in id and the super
 * properties and only logs each event with them.
 */
public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private String loginId;
    private final JSONObject superProperties = new JSONObject();

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public void profileSet(JSONObject properties) {
        Log.d(TAG, "profile of " + loginId + ": " + properties);
    }

    public void registerSuperProperties(JSONObject properties) {
        synchronized (superProperties) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    superProperties.put(key, properties.opt(key));
                } catch (JSONException e) {
                    Log.w(TAG, "super property " + key, e);
                }
            }
        }
    }

    public void track(String eventName, JSONObject properties) {
        synchronized (superProperties) {
            Log.d(TAG, "event " + eventName + " of " + loginId + ": " + properties + " " + superProperties);
        }
    }
}
