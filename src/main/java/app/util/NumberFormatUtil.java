package app.util;

import java.util.Locale;

/**
 * Counts for display: below 10000 as they are, above in 万 with one decimal, e.g. 12345 gives
 * "1.2万" and 100000 "10万".
 */
public class NumberFormatUtil {

    private NumberFormatUtil() {
    }

    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        String text = String.format(Locale.US, "%.1f", count / 10000f);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + "万";
    }
}
