// Stand-in for FlexibleCalendar 1.2 (not served): only the members this app calls.
package com.p_v.flexiblecalendar.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A cell as high as it is wide.
 */
public class SquareCellView extends BaseCellView {

    public SquareCellView(Context context) {
        this(context, null);
    }

    public SquareCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
