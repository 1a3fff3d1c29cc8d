/*
 * Draws a filled dot that slides between navigator items as the pager scrolls. The navigator hands
 * over each item's bounds through onPositionDataProvide, and onPageScrolled blends the current and
 * next item's bounds into indicatorRect and asks for a redraw. onDraw then paints a circle centred
 * in that rectangle. The dot only moves once position data has been supplied, and the selection
 * and scroll-state callbacks leave it unchanged.
 */
package com.melrato.app.widget.zhixin_indicator.userguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class IndicatorScroll extends View implements IPagerIndicator {

    public Paint paint;

    public int indicatorColor;

    public RectF indicatorRect = new RectF();

    /**
     * Both edges use the same curve here, so left and right move in step, but keeping separate
     * fields lets each edge follow its own timing.
     */
    public Interpolator rightInterpolator = new AccelerateDecelerateInterpolator();

    public Interpolator leftInterpolator = new AccelerateDecelerateInterpolator();

    public List<PositionData> positionData;

    public IndicatorScroll(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        indicatorColor = Color.parseColor("#59d1cc");
        paint.setColor(indicatorColor);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The radius is half the rectangle's height, so a wide item does not enlarge the dot; it
        // only moves the centre.
        canvas.drawCircle(indicatorRect.left + indicatorRect.width() / 2,
                indicatorRect.top + indicatorRect.height() / 2,
                indicatorRect.height() / 2,
                paint
        );
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Until a position list is set through onPositionDataProvide(), or while it is empty, the
        // dot stays where it was.
        if (positionData == null || positionData.isEmpty()) {
            return;
        }
        // Clamping keeps both indices in range: with 3 items and position 2, next becomes min(2,
        // 3) = 2, so the last item blends with itself and the dot stays on it.
        int current = Math.min(positionData.size() - 1, position);
        int next = Math.min(positionData.size() - 1, position + 1);

        PositionData current_pos = positionData.get(current);
        PositionData next_pos = positionData.get(next);

        // Move the indicator between the current and the next item by the scroll offset
        indicatorRect.left = current_pos.mContentLeft + (next_pos.mContentLeft - current_pos.mContentLeft) * leftInterpolator.getInterpolation(positionOffset);
        // Top and bottom come from the current item only, so the dot does not move vertically
        // during a scroll.
        indicatorRect.top = current_pos.mContentTop;
        indicatorRect.right = current_pos.mContentRight + (next_pos.mContentRight - current_pos.mContentRight) * rightInterpolator.getInterpolation(positionOffset);
        indicatorRect.bottom = current_pos.mContentBottom;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPositionDataProvide(List<PositionData> positionDataList) {
        this.positionData = positionDataList;
    }
}
