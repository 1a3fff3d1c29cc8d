package app.util;

/**
 * 防止重复点击: a click within MIN_CLICK_DELAY_TIME of the last accepted one counts as fast.
 */
public class ClickUtils {

    public static final int MIN_CLICK_DELAY_TIME = 500;

    private static long lastClickTime;

    private ClickUtils() {
    }

    /**
     * True when the previous accepted click was less than MIN_CLICK_DELAY_TIME ago; otherwise the
     * click is accepted and its time kept.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
