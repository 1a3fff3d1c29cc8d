/*
 * Draws a rounded bar along the bottom edge that slides between step titles as the pager scrolls.
 * The navigator supplies title bounds through onPositionDataProvide. Each onPageScrolled call
 * eases the bar's left and right between the current and next title's content edges, then redraws.
 */
package com.melrato.app.widget.zhixin_indicator.register;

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

/**
 * 注册步骤的指示条：当前步骤序号下方的圆角短线，翻页时随滑动移到下一步
 */
public class IndicatorScroll extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final float lineHeight;
    private List<PositionData> positionData;

    public IndicatorScroll(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#59d1cc"));
        // 3dp thick; the corner radius in onDraw is half of this, so both ends are fully round.
        lineHeight = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect starts empty, so nothing is drawn before the first scroll callback.
        if (indicatorRect.width() > 0) {
            canvas.drawRoundRect(indicatorRect, lineHeight / 2, lineHeight / 2, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionData == null || positionData.isEmpty()) {
            return;
        }
        // Both indices are clamped, so on the last page next equals current and the bar stays put
        // instead of indexing past the list.
        int current = Math.min(positionData.size() - 1, position);
        int next = Math.min(positionData.size() - 1, position + 1);
        PositionData currentPos = positionData.get(current);
        PositionData nextPos = positionData.get(next);
        // Eased motion: an offset of 0.25 gives about 0.15, so with lefts 100 and 300 the bar's
        // left is about 100 + 200 × 0.15 = 130.
        float fraction = interpolator.getInterpolation(positionOffset);
        indicatorRect.left = currentPos.mContentLeft + (nextPos.mContentLeft - currentPos.mContentLeft) * fraction;
        indicatorRect.right = currentPos.mContentRight + (nextPos.mContentRight - currentPos.mContentRight) * fraction;
        // Uses the current view height, so the bar stays on the bottom edge.
        indicatorRect.bottom = getHeight();
        indicatorRect.top = getHeight() - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> positionDataList) {
        this.positionData = positionDataList;
    }
}
