/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds, dropping leftover
 * milliseconds.
 */
package app.util;

public class TimeUtil2 {

    /**
     * 将毫秒时长格式化为 HH:mm:ss
     */
    public static String formatDuration(int duration){

        int secondFormat = 1000;

        int hour, minute, second;

        // For 3,723,500 ms: 3723 s gives 1 hour with 123 s left, which gives 2 minutes and 3
        // seconds, so the result is "01:02:03". Hours above 99 print with more than two digits.
        int seconds = duration / secondFormat;

        hour = seconds / 3600;
        seconds = seconds - hour * 3600;
        minute = seconds / 60;
        seconds = seconds - minute * 60;
        second = seconds;

        String time = "";

        if(hour < 10){
            time += "0" + hour + ":";
        }else{
            time += hour + ":";
        }

        if(minute < 10){
            time += "0" + minute + ":";
        }else{
            time += minute + ":";
        }

        if(second < 10){
            time += "0" + second;
        }else{
            time += second;
        }

        return time;
    }
}
