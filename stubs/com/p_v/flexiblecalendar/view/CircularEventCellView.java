// Stand-in for FlexibleCalendar 1.2 (not served): only the members this app calls.
package com.p_v.flexiblecalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.p_v.flexiblecalendar.entity.Event;

/**
 * A day cell that draws one small circle per event under the day number.
 */
public class CircularEventCellView extends BaseCellView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float padding;

    public CircularEventCellView(Context context) {
        this(context, null);
    }

    public CircularEventCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularEventCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 2.5f * density;
        padding = 3 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = events.size();
        if (count == 0) {
            return;
        }
        float rowWidth = count * radius * 2 + (count - 1) * padding;
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() - getPaddingBottom() - radius - padding;
        for (Event event : events) {
            paint.setColor(getResources().getColor(event.getColor()));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + padding;
        }
    }
}
