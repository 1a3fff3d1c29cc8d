package com.melrato.app.widget.zhixin_indicator.userguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import m.a.a.a.g.c.a.b_2;

/**
 * Grey dot drawn for each item; the four a and b callbacks do nothing, so it never changes.
 */
public class IndicatorTitleView extends View implements b_2 {

    public Paint paint;

    public int indicatorColor;

    public IndicatorTitleView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        indicatorColor = Color.parseColor("#d9dce6");
        paint.setColor(indicatorColor);
    }

    @Override
    public void a(int index, int totalCount, float percent, boolean leftToRight) {

    }

    @Override
    public void b(int index, int totalCount, float percent, boolean leftToRight) {

    }

    @Override
    public void a(int index, int totalCount) {

    }

    @Override
    public void b(int index, int totalCount) {

    }

    /**
     * Content edges are this view's own edges in its parent's coordinates.
     */
    @Override
    public int getContentLeft() {
        return getLeft();
    }

    @Override
    public int getContentTop() {
        return getTop();
    }

    @Override
    public int getContentRight() {
        return getRight();
    }

    @Override
    public int getContentBottom() {
        return getBottom();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Integer division: width 25 puts the center at x 12; the radius follows the height, not
        // the width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, paint);
    }
}
