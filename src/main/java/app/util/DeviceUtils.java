/*
 * Tells phones from pads by the configured screen-size class and reports screen size in pixels.
 * isPad, isPadDevice and isTablet give the same answer for the same context. isLargeScreen and the
 * no-argument size methods read Resources.getSystem instead of a context.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Device form and screen size. A pad is a device whose screen layout is large or bigger; the
 * forms without a context read the system resources.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isPad(Context context) {
        return isLarge(context.getResources().getConfiguration());
    }

    /**
     * Same result as isPad, under another name.
     */
    public static boolean isPadDevice(Context context) {
        return isPad(context);
    }

    /**
     * Same result as isPad, under another name.
     */
    public static boolean isTablet(Context context) {
        return isPad(context);
    }

    public static boolean isLargeScreen() {
        return isLarge(Resources.getSystem().getConfiguration());
    }

    private static boolean isLarge(Configuration configuration) {
        // The mask keeps only the size bits of screenLayout, so LARGE and XLARGE count as a pad
        // and SMALL, NORMAL and UNDEFINED do not.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Point getScreenSize(Context context) {
        // The context form delegates entirely to ScreenUtil2, so its result can differ from the
        // no-argument form below.
        return ScreenUtil2.getScreenSize(context);
    }

    public static Point getScreenSize() {
        // Width and height come from the system display metrics, so they change with orientation.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
