// Stand-in for flutter_boost (not served): only the members this app calls.
package com.idlefish.flutterboost.interfaces;

import android.content.Context;

import java.util.Map;

/** The app's router: opens the page a Flutter page asks for (a native page or another Flutter page). */
public interface INativeRouter {
    void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts);
}
