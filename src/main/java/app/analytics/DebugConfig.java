package app.analytics;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Page statistics of the base activity: each page's visible time starts in onResume and ends in
 * onPause.
 */
public class DebugConfig {

    private DebugConfig() {
    }

    public static void onPageStart(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPageEnd(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
