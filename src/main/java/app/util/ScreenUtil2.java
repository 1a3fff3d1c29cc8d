package app.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes in px. getScreenSize is the area the app can use (system bars excluded),
 * getDisplaySize the whole display.
 */
public class ScreenUtil2 {

    /**
     * Size cached by init, for code that has no context at hand.
     */
    public static int screenWidth;
    public static int screenHeight;

    private ScreenUtil2() {
    }

    public static void init(Context context) {
        Point size = getScreenSize(context);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        display(context).getSize(size);
        return size;
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        display(context).getRealSize(size);
        return size;
    }

    private static Display display(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
