// Stand-in for flutter_boost (not served): only the members this app calls.
package com.idlefish.flutterboost;

import android.content.Context;

import java.util.Map;

/** The app's side of flutter_boost, made by FlutterBoost.ConfigBuilder: opens the pages the Flutter pages ask for. */
public abstract class Platform {
    public abstract void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts);
}
