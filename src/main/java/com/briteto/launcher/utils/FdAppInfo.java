/*
 * Mutable record grouping a package's name, label, version name and code, system-app flag and icon
 * drawable.
 */
package com.briteto.launcher.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

@Keep
public class FdAppInfo {

    public String packageName;
    public String packageLabel;
    public String versionName;
    public long versionCode;
    public boolean isSystemApp;
    public Drawable appIcon;
}
