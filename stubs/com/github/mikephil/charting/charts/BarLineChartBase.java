// Stand-in for MPAndroidChart 3.x (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart on x and y axes: legend, axis labels, grid lines and axis lines around the content
 * area in which the subclass draws its data sets.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected boolean mDrawGridBackground;
    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mContentRect = new RectF();
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** Extra room at the ends of the x range, e.g. half a bar. */
    protected float xRangePadding() {
        return 0f;
    }

    protected float toPixelX(float x) {
        if (mXMax == mXMin) {
            return mContentRect.centerX();
        }
        return mContentRect.left + (x - mXMin) / (mXMax - mXMin) * mContentRect.width();
    }

    protected float toPixelY(float y) {
        if (mYMax == mYMin) {
            return mContentRect.centerY();
        }
        return mContentRect.bottom - (y - mYMin) / (mYMax - mYMin) * mContentRect.height();
    }

    private void computeRanges() {
        float padding = xRangePadding();
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : mData.getXMin() - padding;
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mData.getXMax() + padding;
        // Only one y-axis sets the range and is drawn: the left one, unless only the right is
        // enabled. MPAndroidChart computes and draws each enabled axis on its own side.
        YAxis axis = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
        // The range always includes zero and gets no extra space at the bottom, so values from 50
        // to 80 with a spaceTop of 10 give 0 to 88. MPAndroidChart instead lowers the minimum by
        // the axis's spaceBottom share and does not force zero.
        float dataMin = Math.min(0f, mData.getYMin());
        float dataMax = mData.getYMax();
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) {
            range = 1f;
        }
        mYMin = axis.isAxisMinCustom() ? axis.getAxisMinimum() : dataMin;
        mYMax = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : dataMax + range / 100f * axis.getSpaceTop();
    }

    /** Label positions as MPAndroidChart spaces them: round steps inside the range. */
    private static List<Float> labelValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        double range = Math.abs(max - min);
        if (count <= 0 || range <= 0 || Double.isInfinite(range)) {
            return values;
        }
        if (axis.isForceLabelsEnabled()) {
            double step = range / (count - 1);
            for (int i = 0; i < count; i++) {
                values.add((float) (min + i * step));
            }
            return values;
        }
        double interval = roundToNextSignificant(range / count);
        double magnitude = Math.pow(10, (int) Math.log10(interval));
        if ((int) (interval / magnitude) > 5) {
            interval = Math.floor(10 * magnitude);
        }
        double first = Math.ceil(min / interval) * interval;
        double last = Math.floor(max / interval) * interval;
        for (double v = first; v <= last + interval / 1e6 && values.size() < 100; v += interval) {
            values.add((float) v);
        }
        return values;
    }

    private static double roundToNextSignificant(double number) {
        if (number <= 0 || Double.isInfinite(number) || Double.isNaN(number)) {
            return 1;
        }
        float d = (float) Math.ceil(Math.log10(number));
        int pw = 1 - (int) d;
        double magnitude = Math.pow(10, pw);
        return Math.round(number * magnitude) / magnitude;
    }

    private static String format(AxisBase axis, float value, List<Float> values) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        double step = values.size() > 1 ? Math.abs(values.get(1) - values.get(0)) : 1;
        int digits = step >= 1 || step == 0 ? 0 : (int) Math.ceil(-Math.log10(step));
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        computeRanges();
        float left = getPaddingLeft() + dp(8);
        float top = getPaddingTop() + dp(8);
        float right = getWidth() - getPaddingRight() - dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(8);

        // Legend above or below the content.
        float legendHeight = 0;
        if (mLegend.isEnabled()) {
            mTextPaint.setTextSize(dp(mLegend.getTextSize()));
            legendHeight = mTextPaint.getFontSpacing() + dp(6);
            boolean above = mLegend.getPosition().name().startsWith("ABOVE");
            drawLegend(canvas, left, right, above ? top : bottom - legendHeight + dp(6));
            if (above) {
                top += legendHeight;
            } else {
                bottom -= legendHeight;
            }
        }

        YAxis yAxis = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
        List<Float> yValues = labelValues(yAxis, mYMin, mYMax);
        List<Float> xValues = labelValues(mXAxis, mXMin, mXMax);

        // Room for the y labels on the left and the x labels below.
        mTextPaint.setTextSize(dp(yAxis.getTextSize()));
        float yLabelWidth = 0;
        if (yAxis.isEnabled()) {
            for (Float v : yValues) {
                yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(format(yAxis, v, yValues)));
            }
            yLabelWidth += dp(5);
        }
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = 0;
        if (mXAxis.isEnabled()) {
            float textHeight = mTextPaint.getFontSpacing();
            if (mXAxis.getLabelRotationAngle() != 0) {
                float widest = 0;
                for (Float v : xValues) {
                    widest = Math.max(widest, mTextPaint.measureText(format(mXAxis, v, xValues)));
                }
                double rad = Math.toRadians(mXAxis.getLabelRotationAngle());
                textHeight = (float) (Math.abs(widest * Math.sin(rad)) + Math.abs(textHeight * Math.cos(rad)));
            }
            xLabelHeight = textHeight + dp(4);
        }
        // Room for x labels is always taken from the bottom, even when the axis sits at the top,
        // where labels are then drawn above the content rect into space not set aside.
        // MPAndroidChart reserves that room on the side the labels are on.
        mContentRect.set(left + (mAxisLeft.isEnabled() ? yLabelWidth : 0), top,
                right - (mAxisRight.isEnabled() ? yLabelWidth : 0), bottom - xLabelHeight);
        if (mContentRect.width() <= 0 || mContentRect.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mGridPaint.setStyle(Paint.Style.FILL);
            mGridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContentRect, mGridPaint);
        }
        mGridPaint.setStyle(Paint.Style.STROKE);

        // Y grid lines and labels.
        if (yAxis.isEnabled()) {
            mTextPaint.setTextSize(dp(yAxis.getTextSize()));
            mTextPaint.setColor(yAxis.getTextColor());
            mTextPaint.setTextAlign(yAxis == mAxisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float labelX = yAxis == mAxisLeft ? mContentRect.left - dp(5) : mContentRect.right + dp(5);
            for (Float v : yValues) {
                float y = toPixelY(v);
                if (yAxis.isDrawGridLinesEnabled()) {
                    mGridPaint.setColor(yAxis.getGridColor());
                    mGridPaint.setStrokeWidth(dp(yAxis.getGridLineWidth()));
                    canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mGridPaint);
                }
                canvas.drawText(format(yAxis, v, yValues), labelX, y + mTextPaint.getTextSize() / 3, mTextPaint);
            }
            if (yAxis.isDrawAxisLineEnabled()) {
                mGridPaint.setColor(yAxis.getAxisLineColor());
                mGridPaint.setStrokeWidth(dp(1));
                float x = yAxis == mAxisLeft ? mContentRect.left : mContentRect.right;
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mGridPaint);
            }
        }

        // X grid lines, labels and axis line.
        if (mXAxis.isEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // TOP_INSIDE is drawn like TOP and every other position like BOTTOM, so labels are
            // never drawn inside the content or on both sides. MPAndroidChart draws inside
            // positions within the content and BOTH_SIDED on both edges.
            boolean atTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
            float axisY = atTop ? mContentRect.top : mContentRect.bottom;
            for (int i = 0; i < xValues.size(); i++) {
                float v = xValues.get(i);
                float x = toPixelX(v);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mGridPaint.setColor(mXAxis.getGridColor());
                    mGridPaint.setStrokeWidth(dp(mXAxis.getGridLineWidth()));
                    canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mGridPaint);
                }
                String label = format(mXAxis, v, xValues);
                float width = mTextPaint.measureText(label);
                if (mXAxis.isAvoidFirstLastClippingEnabled() && mXAxis.getLabelRotationAngle() == 0) {
                    if (i == 0) {
                        x = Math.max(x, mContentRect.left + width / 2);
                    } else if (i == xValues.size() - 1) {
                        x = Math.min(x, mContentRect.right - width / 2);
                    }
                }
                drawXLabel(canvas, label, x, atTop ? axisY - dp(4) : axisY + dp(4), atTop, width);
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                mGridPaint.setColor(mXAxis.getAxisLineColor());
                mGridPaint.setStrokeWidth(dp(1));
                canvas.drawLine(mContentRect.left, axisY, mContentRect.right, axisY, mGridPaint);
            }
        }

        canvas.save();
        canvas.clipRect(mContentRect);
        drawData(canvas);
        canvas.restore();
    }

    private void drawXLabel(Canvas canvas, String label, float x, float y, boolean atTop, float width) {
        float angle = mXAxis.getLabelRotationAngle();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        if (angle == 0) {
            canvas.drawText(label, x, atTop ? y - fm.bottom : y - fm.top, mTextPaint);
            return;
        }
        // Rotated labels hang from the axis with their end at the tick.
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(angle);
        mTextPaint.setTextAlign(atTop == (angle > 0) ? Paint.Align.LEFT : Paint.Align.RIGHT);
        canvas.drawText(label, 0, -(fm.ascent + fm.descent) / 2, mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.restore();
    }

    private void drawLegend(Canvas canvas, float left, float right, float top) {
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        float formSize = dp(8);
        float gap = dp(6);
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float total = 0;
        for (IDataSet<? extends Entry> set : sets) {
            total += formSize + gap / 2 + mTextPaint.measureText(String.valueOf(set.getLabel())) + gap * 2;
        }
        String position = mLegend.getPosition().name();
        float x = position.endsWith("CENTER") ? (left + right - total) / 2 : position.endsWith("RIGHT") ? right - total : left;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = top - fm.top;
        float centerY = baseline + (fm.ascent + fm.descent) / 2;
        for (IDataSet<? extends Entry> set : sets) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor());
            switch (mLegend.getForm()) {
                case NONE:
                case EMPTY:
                    break;
                case CIRCLE:
                    canvas.drawCircle(x + formSize / 2, centerY, formSize / 2, mRenderPaint);
                    break;
                case LINE:
                    mRenderPaint.setStrokeWidth(dp(3));
                    canvas.drawLine(x, centerY, x + formSize, centerY, mRenderPaint);
                    break;
                default:
                    canvas.drawRect(x, centerY - formSize / 2, x + formSize, centerY + formSize / 2, mRenderPaint);
                    break;
            }
            x += formSize + gap / 2;
            String label = String.valueOf(set.getLabel());
            canvas.drawText(label, x, baseline, mTextPaint);
            x += mTextPaint.measureText(label) + gap * 2;
        }
    }

    /** Draws the data sets inside mContentRect. */
    protected abstract void drawData(Canvas canvas);
}
