/*
 * An ImageSpan whose draw centres the image on the middle of the text, whatever alignment was
 * passed to the constructor.
 */
package com.melrato.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 标题前的图片标签（如“置顶”）：图片与文字在行内竖直居中
 */
public class TagImageSpan extends ImageSpan {

    public TagImageSpan(@NonNull Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The drawable must already have its bounds set, because the image's height and drawn size
        // come from them.
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字中线位置减去图片高度的一半
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        // Saving and restoring the canvas keeps the translation from moving anything drawn later.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
