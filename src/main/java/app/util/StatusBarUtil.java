package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

/**
 * Status bar colour; the icons turn dark on a light bar and light on a dark one.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        setDarkIcons(window, Color.alpha(color) == 0 || ColorUtils.calculateLuminance(color) > 0.5);
    }

    /**
     * -1, the colour given when a page names none, means a transparent bar with dark icons as on
     * the other pages; any other value is the bar's colour.
     */
    public static void setStatusBar(Activity activity, int color) {
        setStatusBarColor(activity, color == -1 ? Color.TRANSPARENT : color);
    }

    private static void setDarkIcons(Window window, boolean dark) {
        View decor = window.getDecorView();
        int visibility = decor.getSystemUiVisibility();
        if (dark) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(visibility);
    }
}
