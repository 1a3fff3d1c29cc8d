/*
 * Draws a circular progress ring: a full background circle and, on top of it, a clockwise arc
 * starting at 12 o'clock whose sweep is proportional to a value from 0 to 100. The constructor
 * chain ends in the three-argument constructor, which sets up both stroke paints. setProgress
 * clamps and stores the value and requests a redraw, and onDraw reads the stored value to size the
 * arc.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melrato.app.R;

/**
 * 环形进度：灰色底环 + 从 12 点方向顺时针的进度弧，进度取 0~100
 */
public class CircleProgress extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 3dp in pixels and both paints share it, so the arc lies exactly over the
        // background ring; at density 2 it is 6px.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(stroke);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.item_divider));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.themeColor));
    }

    public void setProgress(float progress) {
        // NaN and negative values become 0 and values above 100 become 100, so the sweep stays
        // within 0 to 360 degrees; for example, 150 is stored as 100.
        if (Float.isNaN(progress) || progress < 0) {
            progress = 0;
        }
        this.progress = Math.min(progress, 100);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting the oval by half the stroke on
        // every side keeps the whole ring inside the padded area.
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        // At zero no arc is drawn, and only the background ring shows.
        if (progress > 0) {
            // Angle 0 points right and angles grow clockwise, so -90 is 12 o'clock; a progress of
            // 25 gives a 90 degree sweep that ends at 3 o'clock.
            canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
        }
    }
}
