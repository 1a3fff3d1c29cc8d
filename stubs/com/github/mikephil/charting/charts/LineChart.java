// Stand-in for MPAndroidChart 3.x (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

/**
 * Each data set as a line through its entries, with optional circles and values.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");
        float xLimit = mXMin + (mXMax - mXMin) * mPhaseX;
        for (ILineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean started = false;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() > xLimit) {
                    break;
                }
                float x = toPixelX(e.getX());
                // The y animation grows each point up from the lowest value, mYMin. MPAndroidChart
                // multiplies the value itself by phaseY, so its lines grow up from zero.
                float y = toPixelY(mYMin + (e.getY() - mYMin) * mPhaseY);
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
            mRenderPaint.setColor(set.getColor());
            canvas.drawPath(path, mRenderPaint);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() > xLimit) {
                    break;
                }
                float x = toPixelX(e.getX());
                float y = toPixelY(mYMin + (e.getY() - mYMin) * mPhaseY);
                if (set.isDrawCirclesEnabled()) {
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(set.getCircleColor(i));
                    // The circles are drawn solid here. The library draws them with a hole by
                    // default.
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), mRenderPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setTextSize(dp(9));
                    mTextPaint.setColor(set.getColor());
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(valueFormat.format(e.getY()), x, y - dp(5), mTextPaint);
                }
            }
        }
    }
}
