/*
 * Static helpers build local-time millisecond ranges with Calendar (today, yesterday, two days
 * ago, this month, last month) and test timestamps against them. They also format chat times and
 * mm:ss durations. formatChatTime relies on isToday and isYesterday, which rebuild their range
 * from the current clock on every call, so the same date can format differently once midnight
 * passes. Ranges are inclusive on both ends, and day ends are 23:59:59.999. The only shared state
 * is the pair of public AM/PM label fields.
 */
package app.live.chat;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Not final, so reassigning these changes the labels getAmPmLabel returns and formatChatTime
     * embeds.
     */
    public static String AM_TEXT = "上午";
    public static String PM_TEXT = "下午";

    public static String getAmPmLabel(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            return AM_TEXT;
        } else {
            return PM_TEXT;
        }
    }

    ///刚出来的聊天消息时间
    public static String formatChatTime(Date date) {
        String language = Locale.getDefault().getLanguage();
        boolean isChinese = language.startsWith("zh");
        long timeInMillis = date.getTime();
        String pattern;
        // Today is checked before yesterday; anything else, including dates after today, falls to
        // the month-day form. Example: today at 14:05 gives 下午 02:05, because hh is the 12-hour
        // clock.
        if (isToday(timeInMillis)) {
            // 如果是今天的，显示"上午/下午 hh:mm"
            pattern = getAmPmLabel(date) + " hh:mm";
        } else if (isYesterday(timeInMillis)) {
            // 如果是昨天的，显示"昨天上午/下午 hh:mm"
            pattern = "昨天" + getAmPmLabel(date) + " hh:mm";
        } else {
            // 显示"M月d日上午/下午 hh:mm"
            pattern = "M月d日" + getAmPmLabel(date) + " hh:mm";
        }
        // The Chinese characters are not pattern letters, so SimpleDateFormat copies them
        // literally; only M, d, hh and mm are replaced.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
        return sdf.format(date);
    }

    @SuppressLint("WrongConstant")
    public static TimeRange getLastMonthRange() {
        Calendar calendar = Calendar.getInstance();
        // add moves the month back and clamps the day if the previous month is shorter, but the
        // day is reset to 1 next anyway.
        calendar.add(Calendar.MONTH, -1); // 将日期设置为上个月
        calendar.set(Calendar.DAY_OF_MONTH, 1); // 将日期设置为该月的第一天
        calendar.set(Calendar.HOUR_OF_DAY, 0); // 设置小时为0
        calendar.set(Calendar.MINUTE, 0); // 设置分钟为0
        calendar.set(Calendar.SECOND, 0); // 设置秒数为0
        calendar.set(Calendar.MILLISECOND, 0); // 设置毫秒为0
        long startOfLastMonth = calendar.getTime().getTime(); // 获取上个月第一天的时间戳

        calendar = Calendar.getInstance(); // 重新获取当前日期
        calendar.add(Calendar.MONTH, -1); // 将日期设置为上个月
        calendar.set(Calendar.DAY_OF_MONTH, 1); // 将日期设置为该月的第一天
        calendar.set(Calendar.HOUR_OF_DAY, 23); // 设置小时为23
        calendar.set(Calendar.MINUTE, 59); // 设置分钟为59
        calendar.set(Calendar.SECOND, 59); // 设置秒数为59
        calendar.set(Calendar.MILLISECOND, 999); // 设置毫秒为999
        // roll changes only the day field without carrying into the month, so rolling day 1 back
        // by one wraps to that month's last day. Example: run on 15 March of a non-leap year, the
        // range is 1 Feb 00:00:00.000 to 28 Feb 23:59:59.999.
        calendar.roll(Calendar.DAY_OF_MONTH, -1); // 把日期roll到上个月最后一天
        long endOfLastMonth = calendar.getTime().getTime(); // 获取上个月最后一天的时间戳

        TimeRange range = new TimeRange();
        range.setStartTime(startOfLastMonth);
        range.setEndTime(endOfLastMonth);
        return range; // 返回上个月时间段和时间戳
    }

    public static final long TIME_TOLERANCE = 30 * 1000; // 30秒
    // 判断两个时间戳相差是否在30秒之内
    public static boolean isWithinTolerance(long timestamp1, long timestamp2) {
        // The difference is made absolute, so argument order does not matter; timestamps exactly
        // 30000 ms apart return false because the comparison is strict.
        long diff = timestamp1 - timestamp2;
        if (diff < 0) {
            diff = -diff;
        }
        return diff < TIME_TOLERANCE;
    }


    /**
     * Millisecond timestamp pair; isToday and isYesterday treat both ends as inclusive.
     */
    public static class TimeRange{

        public long startTime; // 开始时间戳

        public long endTime; // 结束时间戳

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Current epoch time in milliseconds as a decimal string.
     */
    public static String nowMillisString(){
        return Long.toString(System.currentTimeMillis());
    }

    @SuppressLint("WrongConstant")
    public static TimeRange  getTodayRange() {
        // 获取今天零点的时间戳
        Calendar startOfDay = Calendar.getInstance();
        // set on a fresh instance keeps today's date and the default time zone and zeroes the
        // clock fields, giving local midnight.
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        long startTime = startOfDay.getTime().getTime();

        // 获取今天最后一刻的时间戳
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        endOfDay.set(Calendar.MILLISECOND, 999);
        long endTime = endOfDay.getTime().getTime();

        TimeRange range = new TimeRange();
        range.setStartTime(startTime);
        range.setEndTime(endTime);
        return range;
    }
    @SuppressLint("WrongConstant")
    public static TimeRange getYesterdayRange() {
        // 获取昨日零点的时间戳
        Calendar startOfDay = Calendar.getInstance();
        // add carries across month and year, so on 1 March this yields the last day of February.
        startOfDay.add(Calendar.DAY_OF_MONTH, -1); // 减去一天
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        long startTime = startOfDay.getTime().getTime();

        // 获取昨日最后一刻的时间戳
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.add(Calendar.DAY_OF_MONTH, -1); // 减去一天
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        endOfDay.set(Calendar.MILLISECOND, 999);
        long endTime = endOfDay.getTime().getTime();

        TimeRange range = new TimeRange();
        range.setStartTime(startTime);
        range.setEndTime(endTime);
        return range;
    }
    @SuppressLint("WrongConstant")
    public static TimeRange getTwoDaysAgoRange() {
        // 获取两天前零点的时间戳
        Calendar startOfDay = Calendar.getInstance();
        // As in getYesterdayRange, add carries across month boundaries; 1 March gives 27 Feb in a
        // non-leap year.
        startOfDay.add(Calendar.DAY_OF_MONTH, -2); // 减去两天
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        long startTime = startOfDay.getTime().getTime();

        // 获取两天前最后一刻的时间戳
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.add(Calendar.DAY_OF_MONTH, -2); // 减去两天
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        endOfDay.set(Calendar.MILLISECOND, 999);
        long endTime = endOfDay.getTime().getTime();

        TimeRange range = new TimeRange();
        range.setStartTime(startTime);
        range.setEndTime(endTime);
        return range;
    }

    @SuppressLint("WrongConstant")
    public static TimeRange getThisMonthRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1); // 将日期设置为该月的第一天
        calendar.set(Calendar.HOUR_OF_DAY, 0); // 设置小时为0
        calendar.set(Calendar.MINUTE, 0); // 设置分钟为0
        calendar.set(Calendar.SECOND, 0); // 设置秒数为0
        calendar.set(Calendar.MILLISECOND, 0); // 设置毫秒为0
        long startOfThisMonth = calendar.getTime().getTime(); // 获取这个月第一天的时间戳

        calendar = Calendar.getInstance(); // 重新获取当前日期
        // The end is the current moment, not the month's last millisecond, so the range covers
        // month start up to now.
        long endOfThisMonth = calendar.getTime().getTime(); // 获取当前时间的时间戳

        TimeRange range = new TimeRange();
        range.setStartTime(startOfThisMonth);
        range.setEndTime(endOfThisMonth);
        return range; // 返回这个月时间段和时间戳
    }
    public static boolean isToday(long millis) {
       TimeRange range = getTodayRange();

        return millis >= range.getStartTime() && millis <= range.getEndTime();
    }


    public static boolean isYesterday(long millis) {
        TimeRange range = getYesterdayRange();
        return millis >= range.getStartTime() && millis <= range.getEndTime();
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String dateString, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Stays null when the text does not match the pattern; the stack trace is printed, so
        // callers must check for null.
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 对毫秒数进行格式化，结果格式为(**:**)
     */
    @SuppressLint("DefaultLocale")
    public static String formatMillis(int ms) {
        // Integer division drops fractions of a second. Example: 125400 ms gives 125 s, that is 2
        // minutes and 5 seconds, so 02:05.
        int totalSeconds = ms / 1000;
        int minutes = (totalSeconds / 60);
        int hours;
        if (minutes >= 60){
            hours = (minutes / 60);
            minutes -= (hours * 60);
        }
        int seconds = (totalSeconds % 60);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 对秒数进行格式化，结果格式为(**:**)
     */
    @SuppressLint("DefaultLocale")
    public static String formatSeconds(int seconds) {
        // Same layout as formatMillis but takes whole seconds; 125 gives 02:05.
        int minutes = (seconds / 60);
        int hours;
        if (minutes >= 60){
            hours = (minutes / 60);
            minutes -= (hours * 60);
        }
        int sec = (seconds % 60);
        return String.format("%02d:%02d", minutes, sec);
    }
}
