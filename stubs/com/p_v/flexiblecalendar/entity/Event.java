// Stand-in for FlexibleCalendar 1.2 (not served): only the members this app calls.
package com.p_v.flexiblecalendar.entity;

/**
 * Something on a day of the calendar, drawn as a dot in its colour.
 */
public interface Event {

    /** @return a colour resource id */
    int getColor();
}
