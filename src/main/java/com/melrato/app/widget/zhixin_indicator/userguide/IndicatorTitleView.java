/*
 * One static dot for each navigator item, drawn in a fixed colour. It reports its own layout edges
 * as its content bounds, and the navigator uses them to place the sliding indicator over it.
 */
package com.melrato.app.widget.zhixin_indicator.userguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * Grey dot drawn for each item; the four selection callbacks do nothing, so it never changes.
 */
public class IndicatorTitleView extends View implements IMeasurablePagerTitleView {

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
    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {

    }

    @Override
    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public int getContentLeft() {
        // getLeft() and the other edge getters are relative to the parent, so the reported bounds
        // are in the parent's coordinates.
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
        // Integer division truncates the centre, so a width of 21 puts it at 10. The radius is
        // half the height, so a view narrower than it is tall clips the circle.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, paint);
    }
}
