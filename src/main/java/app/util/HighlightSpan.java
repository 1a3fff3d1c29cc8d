package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws a label in place of the covered text: the label text inside a rounded box, filled with
 * bgColor, or outlined in it when stroke is true. Sizes are in dp (text size in sp); without a
 * text size the label takes the size of the surrounding text.
 */
public class HighlightSpan extends ReplacementSpan {

    private final Context context;
    private final int bgColor;
    private final int textColor;
    private final String text;
    private final boolean stroke;
    private final float textSizeSp;
    private final boolean bold;

    private float cornerRadius = 2;
    private float padding = 4;
    private float margin = 4;

    public HighlightSpan(Context context, int bgColor, int textColor, String text, boolean stroke) {
        this(context, bgColor, textColor, text, stroke, 0, false);
    }

    public HighlightSpan(Context context, int bgColor, int textColor, String text, boolean stroke, float textSizeSp) {
        this(context, bgColor, textColor, text, stroke, textSizeSp, false);
    }

    public HighlightSpan(Context context, int bgColor, int textColor, String text, boolean stroke, boolean bold) {
        this(context, bgColor, textColor, text, stroke, 0, bold);
    }

    public HighlightSpan(Context context, int bgColor, int textColor, String text, boolean stroke, float textSizeSp, boolean bold) {
        this.context = context;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.text = text == null ? "" : text;
        this.stroke = stroke;
        this.textSizeSp = textSizeSp;
        this.bold = bold;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Space between the box's sides and the label text.
     */
    public void setPadding(float padding) {
        this.padding = padding;
    }

    /**
     * Space after the box, before the text that follows.
     */
    public void setMargin(float margin) {
        this.margin = margin;
    }

    private float dp(float value) {
        return value * context.getResources().getDisplayMetrics().density;
    }

    private Paint labelPaint(Paint paint) {
        Paint p = new Paint(paint);
        if (textSizeSp > 0) {
            p.setTextSize(textSizeSp * context.getResources().getDisplayMetrics().scaledDensity);
        }
        p.setFakeBoldText(bold);
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        float width = labelPaint(paint).measureText(this.text);
        return (int) Math.ceil(width + dp(padding) * 2 + dp(margin));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint p = labelPaint(paint);
        Paint.FontMetrics lfm = p.getFontMetrics();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The box is centred on the line's text and is a little taller than the label.
        float centerY = y + (fm.ascent + fm.descent) / 2;
        float halfHeight = (lfm.descent - lfm.ascent) / 2 + dp(1);
        float width = p.measureText(this.text) + dp(padding) * 2;
        RectF rect = new RectF(x, centerY - halfHeight, x + width, centerY + halfHeight);

        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(bgColor);
        if (stroke) {
            bg.setStyle(Paint.Style.STROKE);
            bg.setStrokeWidth(dp(1));
            rect.inset(bg.getStrokeWidth() / 2, bg.getStrokeWidth() / 2);
        } else {
            bg.setStyle(Paint.Style.FILL);
        }
        canvas.drawRoundRect(rect, dp(cornerRadius), dp(cornerRadius), bg);

        p.setColor(textColor);
        float baseline = centerY - (lfm.ascent + lfm.descent) / 2;
        canvas.drawText(this.text, x + dp(padding), baseline, p);
    }
}
