// Stand-in for the SensorsData analytics SDK (not served): only the members this app calls.
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

/**
 * The calls that the SDK's build plugin puts in the app's handlers. Taps are only logged; the
 * WebView calls load what they are given, as the plugin's replacements of loadUrl and
 * loadDataWithBaseURL must.
 */
public class SensorsDataAutoTrackHelper {
    private static final String TAG = "SensorsDataAutoTrack";

    public static void trackViewOnClick(View view) {
        if (view != null) {
            Log.d(TAG, "click " + view.getClass().getSimpleName() + " #" + view.getId());
        }
    }

    public static void trackDialog(DialogInterface dialog, int which) {
        Log.d(TAG, "dialog button " + which);
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        Log.d(TAG, "radio #" + checkedId);
    }

    public static void loadUrl2(WebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public static void loadDataWithBaseURL2(WebView webView, String baseUrl, String data, String mimeType,
                                            String encoding, String historyUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }
}
