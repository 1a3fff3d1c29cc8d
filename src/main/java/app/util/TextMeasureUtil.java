package app.util;

import android.content.Context;
import android.graphics.Paint;

/**
 * Width a text takes when drawn at a size in sp.
 */
public class TextMeasureUtil {

    private TextMeasureUtil() {
    }

    public static float measureTextWidth(Context context, String text, float textSizeSp) {
        Paint paint = new Paint();
        paint.setTextSize(textSizeSp * context.getResources().getDisplayMetrics().scaledDensity);
        return paint.measureText(text == null ? "" : text);
    }
}
