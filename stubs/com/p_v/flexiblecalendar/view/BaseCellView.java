// Stand-in for FlexibleCalendar 1.2 (not served): only the members this app calls.
package com.p_v.flexiblecalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.p_v.flexiblecalendar.entity.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * A day cell of the calendar; the calendar passes one of the cell types below to the view
 * provider and the events of the day to the cell.
 */
public class BaseCellView extends AppCompatTextView {
    public static final int TODAY = 0;
    public static final int SELECTED = 1;
    public static final int REGULAR = 2;
    public static final int OUTSIDE_MONTH = 3;
    public static final int SELECTED_TODAY = 4;
    /** A day outside the month while such days are hidden. */
    public static final int EMPTY = 5;

    protected final List<Event> events = new ArrayList<>();

    public BaseCellView(Context context) {
        this(context, null);
    }

    public BaseCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setEvents(List<? extends Event> eventList) {
        events.clear();
        if (eventList != null) {
            events.addAll(eventList);
        }
        invalidate();
    }
}
