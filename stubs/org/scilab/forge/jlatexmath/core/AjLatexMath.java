// Stand-in for JLaTeXMath Android 1.x (not served): only the members this app calls.
package org.scilab.forge.jlatexmath.core;

import android.content.Context;
import android.graphics.Paint;

/**
 * Holds the context the formulas are drawn for (its display density).
 */
public class AjLatexMath {
    private static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().scaledDensity;
    }

    static float getDensity() {
        return density;
    }

    /** The space between two lines of text of the given size, both in sp. */
    public static float getLeading(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize * density);
        return (paint.getFontSpacing() - paint.getTextSize()) / density;
    }
}
