/*
 * Formats a millisecond count as clock text, with the same rules as StudyViewHolder.stringForTime
 * but a long input and a fixed US locale, so the digits do not depend on the device language.
 */
package com.melrato.app.videoplayer.util;

import java.util.Locale;

/**
 * Player times. formatTime drops the milliseconds: 3725000 gives "1:02:05", 65000 gives "01:05".
 */
public class TimeUtil {

    private TimeUtil() {
    }

    public static String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Hours appear only from 3600000 ms upward. Below that, minutes are padded to two digits
        // and never exceed 59.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
