/*
 * A calendar day cell that keeps the circular event drawing of its parent but lays itself out
 * shorter than it is wide.
 */
package com.melrato.app.activity.live.timetable;

import android.content.Context;
import android.util.AttributeSet;

import com.p_v.flexiblecalendar.view.CircularEventCellView;

public class CalenderCellView extends CircularEventCellView {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures once to learn the width, then again with the height fixed EXACTLY at 7/8 of it;
        // integer division, so a 100px width gives an 87px height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredWidth() * 7 / 8, MeasureSpec.EXACTLY));
    }

    public CalenderCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalenderCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalenderCellView(Context context) {
        super(context);
    }
}
