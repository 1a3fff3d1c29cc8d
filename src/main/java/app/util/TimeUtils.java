/*
 * Maps a millisecond time to a Chinese weekday name in the device's default time zone.
 */
package app.util;

import java.util.Calendar;

/**
 * Week day names of a time in milliseconds, e.g. "周一".
 */
public class TimeUtils {

    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private TimeUtils() {
    }

    public static String getWeekDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // WEEK_NAMES.
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getWeekText(long millis) {
        return getWeekDay(millis);
    }
}
