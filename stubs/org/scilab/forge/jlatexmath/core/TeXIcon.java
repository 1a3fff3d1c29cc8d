// Stand-in for JLaTeXMath Android 1.x (not served): only the members this app calls.
package org.scilab.forge.jlatexmath.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * A formula laid out as lines of text at a size, ready to paint.
 */
public class TeXIcon {
    private final List<String> lines;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineSpacing;
    private Insets insets = new Insets(0, 0, 0, 0);

    TeXIcon(List<String> lines, float textSizePx, float lineSpacingPx) {
        this.lines = lines;
        this.lineSpacing = lineSpacingPx;
        paint.setTextSize(textSizePx);
        paint.setColor(Color.BLACK);
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public int getIconWidth() {
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return (int) Math.ceil(width) + insets.left + insets.right;
    }

    public int getIconHeight() {
        int count = Math.max(1, lines.size());
        float height = count * lineHeight() + (count - 1) * lineSpacing;
        return (int) Math.ceil(height) + insets.top + insets.bottom;
    }

    public void paintIcon(Canvas canvas, int x, int y) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = y + insets.top - fm.ascent;
        for (String line : lines) {
            // Each line is drawn as plain text with an antialiased paint, not as the typeset boxes
            // that JLaTeXMath paints.
            canvas.drawText(line, x + insets.left, baseline, paint);
            baseline += lineHeight() + lineSpacing;
        }
    }
}
