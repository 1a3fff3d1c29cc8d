package com.melrato.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the sign-in apps are installed, so the login screen offers only those it can use.
 */
public class AppInstallUtils {

    private AppInstallUtils() {
    }

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
