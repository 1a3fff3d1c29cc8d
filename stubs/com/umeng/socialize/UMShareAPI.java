// Stand-in for Umeng share (not served): only the members this app calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The share SDK's entry. A platform app would answer a share through the activity result that the
 * app forwards here; no platform app is installed, so no share waits for one (ShareAction answers
 * at once) and a forwarded result is only logged.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "activity result " + requestCode + " " + resultCode + " (no share waits for it)");
    }
}
