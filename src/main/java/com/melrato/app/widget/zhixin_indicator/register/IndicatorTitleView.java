/*
 * One step marker: a centered TextView on a circle background, with optional horizontal lines
 * running from the view edges to the circle, drawn in onDraw. mode sets which of the number and
 * the two lines appear, and selection only recolors the circle. The content bounds it reports are
 * the circle's edges in parent coordinates, which a pager indicator such as IndicatorScroll uses
 * to place its bar.
 */
package com.melrato.app.widget.zhixin_indicator.register;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * 注册步骤的标题：圆圈里的步骤序号，两侧画连接相邻步骤的横线。
 * mode 为位标记：{@link #FLAG_NUMBER} 序号，{@link #FLAG_RIGHT_LINE} 右侧横线，{@link #FLAG_LEFT_LINE} 左侧横线；
 * 第一步用 3（无左线），最后一步用 5（无右线），中间默认 7
 */
public class IndicatorTitleView extends FrameLayout implements IMeasurablePagerTitleView {

    /**
     * Bit values that combine with |, e.g. FLAG_NUMBER | FLAG_RIGHT_LINE = 3.
     */
    public static final int FLAG_NUMBER = 1;
    public static final int FLAG_RIGHT_LINE = 2;
    public static final int FLAG_LEFT_LINE = 4;

    private static final int NORMAL_COLOR = Color.parseColor("#d9dce6");
    private static final int SELECTED_COLOR = Color.parseColor("#59d1cc");

    private final TextView contentView;
    private final GradientDrawable circle = new GradientDrawable();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 1 | 2 | 4 = 7, which shows the number and both lines.
     */
    private int mode = FLAG_NUMBER | FLAG_RIGHT_LINE | FLAG_LEFT_LINE;

    public IndicatorTitleView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the lines would never be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // 24dp minimum so that short text still sits in a circle at least that size.
        int size = (int) (24 * density);

        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(NORMAL_COLOR);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentView.setBackground(circle);
        contentView.setMinWidth(size);
        contentView.setMinHeight(size);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        linePaint.setColor(NORMAL_COLOR);
        // Lines are 1dp thick and keep the normal color whether or not the step is selected.
        linePaint.setStrokeWidth(density);
    }

    public TextView getContentView() {
        return contentView;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // INVISIBLE rather than GONE keeps the circle's space, so the lines still end where the
        // circle would be.
        contentView.setVisibility((mode & FLAG_NUMBER) != 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    public void setText(String text) {
        contentView.setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both lines run along the vertical center: the left one from x 0 to the circle's left
        // edge, the right one from its right edge to the view width.
        float y = getHeight() / 2f;
        if ((mode & FLAG_LEFT_LINE) != 0) {
            canvas.drawLine(0, y, contentView.getLeft(), y, linePaint);
        }
        if ((mode & FLAG_RIGHT_LINE) != 0) {
            canvas.drawLine(contentView.getRight(), y, getWidth(), y, linePaint);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // Only the circle drawable is recolored; onLeave and onEnter add no transition, so the
        // change is immediate.
        circle.setColor(SELECTED_COLOR);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        circle.setColor(NORMAL_COLOR);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    /**
     * 内容（序号圆圈）在父容器中的边界
     */
    @Override
    public int getContentLeft() {
        // Adds this view's position to the circle's offset: a view at left 200 with the circle at
        // 38 reports 238.
        return getLeft() + contentView.getLeft();
    }

    @Override
    public int getContentTop() {
        return getTop() + contentView.getTop();
    }

    @Override
    public int getContentRight() {
        return getLeft() + contentView.getRight();
    }

    @Override
    public int getContentBottom() {
        return getTop() + contentView.getBottom();
    }
}
