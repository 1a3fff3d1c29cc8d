/*
 * Draws a five-step level picker: a pale rounded bar, five white dots spread evenly across the
 * width, and a slider image that moves to the tapped dot. onLayout recomputes the dot centers in
 * points on every pass and places the slider on the default dot. animateToLevel then shifts the
 * slider with translationX relative to that dot and records selectedLevel. Levels are the dot
 * indexes 0 to 4, carried in each dot's tag.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class LevelView extends RelativeLayout {

    public LevelBg background;
    public List<LevelDot> dots;
    public ImageView slider;

    public List<Point> points = new ArrayList<>();
    public int barHeight = 15;
    public int dotRadius = 4;


    public int defaultLevel = 2;
    /**
     * Initialised from defaultLevel, so it depends on defaultLevel being declared above it.
     */
    public int selectedLevel = defaultLevel;


    public LevelView(Context context) {
        super(context);
        initViews(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * Needs at least two entries in points, so it can only run after the first layout. The offset
     * is relative to defaultLevel because layout always puts the slider on that dot; with 100 px
     * segments, level 4 moves it 200 px right and level 0 moves it 200 px left.
     */
    public void animateToLevel(int targetLevel, boolean animate) {
        int x_offset = points.get(1).x - points.get(0).x; //每段的宽度
        if (animate) {
            slider.animate().setDuration(200).translationX((targetLevel - defaultLevel) * x_offset);
        } else {
            slider.setTranslationX((targetLevel - defaultLevel) * x_offset);
        }
        selectedLevel = targetLevel;
    }


    private void initViews(Context context) {
        this.background = new LevelBg(context);
        this.addView(this.background);

        dots = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LevelDot dot = new LevelDot(context);
            dot.setRadius(dotRadius);
            // The tag is the dot's level, which dotClickListener reads back.
            dot.setTag(i);
            dots.add(dot);
            this.addView(dots.get(i));
        }

        slider = new ImageView(context);
        slider.setImageResource(R.drawable.slider_score);
        this.addView(slider);
    }

    // 初始化point集合, point集合的第一个元素是第一个dot的中心位置，第二个元素是第一个dot+1的中心位置, 直到最后一个
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w0 = getWidth();
        int h0 = getHeight();

        // 每次布局重新计算
        points.clear();
        // With a 500 px width, each cell is 100 px wide and starts 5 px in: dot 0 spans 5 to 105
        // with center 55, and dot 4 spans 405 to 505 with center 455.
        for (int i = 0; i < 5; i++) {
            int offsetLeft = i * w0 / 5 + 5;
            int offsetRight = offsetLeft + w0 / 5;
            int x = offsetRight - (offsetRight - offsetLeft) / 2;
            // This is the vertical midpoint rounded up, e.g. 21 for a height of 41.
            int y = h0 - (h0 + 0) / 2; //因为小球的位置和圆点是居中对齐的
            points.add(new Point(x, y));
            dots.get(i).layout(offsetLeft, 0, offsetRight, h0);
            dots.get(i).setOnClickListener(dotClickListener);
        }

        //背景白色条是参照第一个dot的中心至少向左偏移dot半径，第五个dot中心至少向右偏移dot半径的位置
        //dots中心向左或向右延申10个像素的距离
        //背景白色条是参照父view的垂直中心上下居中
        int bg_x1 = points.get(0).x - dotRadius - 10;
        // With the centers above and radius 4, the bar runs from 41 to 469; barHeight 15 halves to
        // 7, so the bar is 14 px tall around h0 / 2.
        int bg_y1 = h0 / 2 - (barHeight / 2);
        int bg_x2 = points.get(4).x + dotRadius + 10;
        int bg_y2 = h0 / 2 + (barHeight / 2);
        background.layout(bg_x1, bg_y1, bg_x2, bg_y2);

        //滑块居中于默认等级的dot
        int si_x1 = points.get(defaultLevel).x - ((slider.getWidth()) / 2);
        // Places the slider at its untranslated spot on the default dot; any translationX set by
        // animateToLevel stays applied on top, so the selection survives relayout.
        int si_y1 = points.get(defaultLevel).y - (slider.getHeight() / 2);
        int si_x2 = slider.getWidth() + si_x1;
        int si_y2 = slider.getHeight() + si_y1;
        slider.layout(si_x1, si_y1, si_x2, si_y2);
    }

    //    白色进度条背景
    public class LevelBg extends View {

        public LevelBg(Context context) {
            super(context);
        }

        public LevelBg(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LevelBg(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#f0f3f7"));

            // drawRoundRect with plain coordinates needs API 21. A corner radius of half the
            // height gives round ends; older versions get square ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(0, 0, width, height, height / 2, height / 2, paint);
            } else {
                canvas.drawRect(0, 0, width, height, paint);
            }
        }
    }

    //    等级圆点
    public class LevelDot extends View {

        public int radius = 10;

        public void setRadius(int radius) {
            this.radius = radius;
            invalidate();
        }

        public LevelDot(Context context) {
            super(context);
        }

        public LevelDot(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LevelDot(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // Draws at the center of its cell, which spans the full view height, so the dot lines
            // up with the matching entry in points.
            canvas.drawCircle(width / 2, height / 2, radius, paint);

        }
    }

    public int getSelectedLevel() {
        return selectedLevel;
    }

    public OnClickListener dotClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // animate slider to view
            animateToLevel((Integer) view.getTag(), true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
}
