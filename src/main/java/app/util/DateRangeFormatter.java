package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times for course cards and countdowns. Date arguments are in milliseconds; the day/hour/minute/
 * second splits take a number of seconds, e.g. 90061 gives 1 day, 1 hour, 1 minute, 1 second.
 */
public class DateRangeFormatter {

    private DateRangeFormatter() {
    }

    /**
     * A date range such as "03.01-03.10".
     */
    public static String format(long beginMillis, long endMillis) {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd");
        return format.format(new Date(beginMillis)) + "-" + format.format(new Date(endMillis));
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * A countdown of seconds as the milliseconds a CountdownView shows.
     */
    public static long format(long seconds) {
        return seconds * 1000L;
    }

    public static int days(long seconds) {
        return (int) (seconds / 86400);
    }

    public static int hours(long seconds) {
        return (int) (seconds % 86400 / 3600);
    }

    public static int minutes(long seconds) {
        return (int) (seconds % 3600 / 60);
    }

    public static int seconds(long seconds) {
        return (int) (seconds % 60);
    }

    public static int getDays(long seconds) {
        return days(seconds);
    }

    public static int getHours(long seconds) {
        return hours(seconds);
    }

    public static int getMinutes(long seconds) {
        return minutes(seconds);
    }

    public static int getSeconds(long seconds) {
        return seconds(seconds);
    }
}
