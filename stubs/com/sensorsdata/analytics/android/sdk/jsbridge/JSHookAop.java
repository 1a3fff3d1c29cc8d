// Stand-in for the SensorsData analytics SDK (not served): only the members this app calls.
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.webkit.WebView;

/** The build plugin's replacement of WebView.loadUrl: it loads the url. */
public class JSHookAop {

    public static void loadUrl(WebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
