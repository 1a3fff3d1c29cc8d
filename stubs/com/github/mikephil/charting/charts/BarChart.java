// Stand-in for MPAndroidChart 3.x (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;

/**
 * Each entry as a bar from zero to its value, barWidth x-units wide.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mFitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range by half a bar on each side so the outer bars are whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        invalidate();
    }

    @Override
    protected float xRangePadding() {
        return mFitBars ? mData.getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");
        float half = mData.getBarWidth() / 2f;
        float base = toPixelY(Math.max(mYMin, Math.min(mYMax, 0f)));
        for (BarDataSet set : mData.getDataSets()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = toPixelY(e.getY() * mPhaseY);
                float left = toPixelX(e.getX() - half);
                float right = toPixelX(e.getX() + half);
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), mRenderPaint);
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setTextSize(dp(9));
                    mTextPaint.setColor(set.getColor());
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(valueFormat.format(e.getY()), (left + right) / 2, top - dp(4), mTextPaint);
                }
            }
        }
    }
}
