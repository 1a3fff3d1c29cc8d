// Stand-in for FlexibleCalendar 1.2 (not served): only the members this app calls.
package com.p_v.flexiblecalendar.entity;

public class CalendarEvent implements Event {
    private final int color;

    /** @param color a colour resource id */
    public CalendarEvent(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }
}
