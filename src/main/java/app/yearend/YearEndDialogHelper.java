/*
 * Decides whether the year-end review prompt shows: only within a fixed local-time window, and
 * only while the stored flag is still true.
 */
package app.yearend;

import android.app.Activity;

import com.melrato.app.widget.dialog.YearEndDialog;

import java.util.Calendar;

import app.config.PrefKeys;
import app.util.SpUtil;

/**
 * 年报（回顾2019）入口：只在年报展示期内显示；首页弹窗在用户打开年报页之前每次启动提示一次。
 */
public class YearEndDialogHelper {

    /**
     * 展示期：2019-12-01 00:00 起，至 2020-02-01 00:00 止（本机时间）。
     */
    public static boolean isYearEndPeriod() {
        Calendar begin = Calendar.getInstance();
        // clear() zeroes the time fields, so each bound is local midnight in the default time
        // zone.
        begin.clear();
        begin.set(2019, Calendar.DECEMBER, 1);
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(2020, Calendar.FEBRUARY, 1);
        long now = System.currentTimeMillis();
        return now >= begin.getTimeInMillis() && now < end.getTimeInMillis();
    }

    /**
     * 打开年报页（YearEndAty）会把 KEY_IS_SHOW_YEAR_END_DIALOG 置为 false，之后不再弹出。
     */
    public static void showYearEndDialogIfNeeded(Activity activity) {
        if (activity == null || activity.isFinishing() || !isYearEndPeriod()) {
            return;
        }
        // A missing key counts as true, so the dialog shows on every call until the flag is
        // written false.
        if (SpUtil.getBoolean(activity, PrefKeys.KEY_IS_SHOW_YEAR_END_DIALOG, true)) {
            new YearEndDialog(activity).show();
        }
    }
}
