// Stand-in for FlexibleCalendar 1.2 (not served): only the members this app calls.
package com.p_v.flexiblecalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.p_v.flexiblecalendar.entity.Event;
import com.p_v.flexiblecalendar.view.BaseCellView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar: a row of weekday names over one row per week. The app supplies the cell
 * views; the calendar tells each cell its type (today, selected, outside the month...) and its
 * events. Months change through moveToNextMonth / moveToPreviousMonth / selectDate.
 */
public class FlexibleCalendarView extends LinearLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public interface CalendarView {
        BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType);

        BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent);

        /**
         * @param dayOfWeek    a Calendar.DAY_OF_WEEK value (Sunday is 1)
         * @param defaultValue the calendar's own short name
         */
        String getDayOfWeekDisplayValue(int dayOfWeek, String defaultValue);
    }

    public interface EventDataProvider {
        /** month is zero-based. */
        List<? extends Event> getEventsForTheDay(int year, int month, int day);
    }

    public interface OnDateClickListener {
        /** month is zero-based. */
        void onDateClick(int year, int month, int day);
    }

    public interface OnMonthChangeListener {
        /**
         * @param month     zero-based
         * @param direction LEFT for an earlier month, RIGHT for a later one
         */
        void onMonthChange(int year, int month, int direction);
    }

    private static final String[] DEFAULT_DAY_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final LinearLayout weekdayRow;
    private final LinearLayout monthGrid;
    private final List<View> weekdayCells = new ArrayList<>();
    private final List<View> dateCells = new ArrayList<>();

    private CalendarView calendarView;
    private EventDataProvider eventDataProvider;
    private OnDateClickListener onDateClickListener;
    private OnMonthChangeListener onMonthChangeListener;
    private boolean showDatesOutsideMonth;
    private boolean decorateDatesOutsideMonth;
    private boolean disableAutoDateSelection;
    private int startDayOfTheWeek = Calendar.SUNDAY;

    private int displayYear;
    private int displayMonth;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public FlexibleCalendarView(Context context) {
        this(context, null);
    }

    public FlexibleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        weekdayRow = new LinearLayout(context);
        weekdayRow.setOrientation(HORIZONTAL);
        monthGrid = new LinearLayout(context);
        monthGrid.setOrientation(VERTICAL);
        addView(weekdayRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(monthGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Calendar today = Calendar.getInstance();
        displayYear = today.get(Calendar.YEAR);
        displayMonth = today.get(Calendar.MONTH);
        selectedYear = displayYear;
        selectedMonth = displayMonth;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
        weekdayCells.clear();
        dateCells.clear();
        weekdayRow.removeAllViews();
        monthGrid.removeAllViews();
        render();
    }

    public void setEventDataProvider(EventDataProvider eventDataProvider) {
        this.eventDataProvider = eventDataProvider;
    }

    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
        this.onDateClickListener = onDateClickListener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener onMonthChangeListener) {
        this.onMonthChangeListener = onMonthChangeListener;
    }

    public void setShowDatesOutsideMonth(boolean showDatesOutsideMonth) {
        this.showDatesOutsideMonth = showDatesOutsideMonth;
        render();
    }

    public void setDecorateDatesOutsideMonth(boolean decorateDatesOutsideMonth) {
        this.decorateDatesOutsideMonth = decorateDatesOutsideMonth;
        render();
    }

    /** When set, changing the month does not select its first day. */
    public void setDisableAutoDateSelection(boolean disableAutoDateSelection) {
        this.disableAutoDateSelection = disableAutoDateSelection;
    }

    /** @param startDayOfTheWeek a Calendar.DAY_OF_WEEK value for the first column */
    public void setStartDayOfTheWeek(int startDayOfTheWeek) {
        this.startDayOfTheWeek = startDayOfTheWeek;
        render();
    }

    /** The shown month, zero-based. */
    public int getCurrentMonth() {
        return displayMonth;
    }

    public int getCurrentYear() {
        return displayYear;
    }

    public void moveToNextMonth() {
        changeMonth(1);
    }

    public void moveToPreviousMonth() {
        changeMonth(-1);
    }

    public void goToCurrentMonth() {
        Calendar today = Calendar.getInstance();
        showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
    }

    /** Selects the day and shows its month. */
    public void selectDate(Calendar calendar) {
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (!showMonth(selectedYear, selectedMonth)) {
            render();
        }
    }

    /** Asks the views and the event provider again. */
    public void refresh() {
        render();
    }

    /**
     * Only these calls change the month here and swiping the view does nothing, unlike
     * FlexibleCalendar, which pages between months in a ViewPager.
     */
    private void changeMonth(int delta) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(displayYear, displayMonth, 1);
        cal.add(Calendar.MONTH, delta);
        showMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
    }

    /** @return whether the shown month changed */
    private boolean showMonth(int year, int month) {
        if (year == displayYear && month == displayMonth) {
            return false;
        }
        int direction = (year * 12 + month) > (displayYear * 12 + displayMonth) ? RIGHT : LEFT;
        displayYear = year;
        displayMonth = month;
        if (!disableAutoDateSelection) {
            selectedYear = year;
            selectedMonth = month;
            selectedDay = 1;
        }
        render();
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(year, month, direction);
        }
        return true;
    }

    /** The first date shown: the start-of-week day on or before the 1st of the month. */
    private Calendar firstShownDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(displayYear, displayMonth, 1);
        int offset = (cal.get(Calendar.DAY_OF_WEEK) - startDayOfTheWeek + 7) % 7;
        cal.add(Calendar.DAY_OF_MONTH, -offset);
        return cal;
    }

    private int weeksShown() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(displayYear, displayMonth, 1);
        int offset = (cal.get(Calendar.DAY_OF_WEEK) - startDayOfTheWeek + 7) % 7;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (offset + days + 6) / 7;
    }

    private void render() {
        if (calendarView == null) {
            return;
        }
        renderWeekdays();
        int weeks = weeksShown();
        while (monthGrid.getChildCount() < weeks) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            monthGrid.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        while (monthGrid.getChildCount() > weeks) {
            monthGrid.removeViewAt(monthGrid.getChildCount() - 1);
        }
        Calendar today = Calendar.getInstance();
        Calendar date = firstShownDate();
        for (int position = 0; position < weeks * 7; position++) {
            final int year = date.get(Calendar.YEAR);
            final int month = date.get(Calendar.MONTH);
            final int day = date.get(Calendar.DAY_OF_MONTH);
            boolean inMonth = year == displayYear && month == displayMonth;
            boolean isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                    && day == today.get(Calendar.DAY_OF_MONTH);
            boolean isSelected = year == selectedYear && month == selectedMonth && day == selectedDay;
            int cellType;
            if (!inMonth) {
                cellType = showDatesOutsideMonth ? BaseCellView.OUTSIDE_MONTH : BaseCellView.EMPTY;
            } else if (isToday && isSelected) {
                cellType = BaseCellView.SELECTED_TODAY;
            } else if (isToday) {
                cellType = BaseCellView.TODAY;
            } else if (isSelected) {
                cellType = BaseCellView.SELECTED;
            } else {
                cellType = BaseCellView.REGULAR;
            }
            LinearLayout row = (LinearLayout) monthGrid.getChildAt(position / 7);
            View convertView = position < dateCells.size() ? dateCells.get(position) : null;
            BaseCellView cell = calendarView.getCellView(position, convertView, row, cellType);
            placeCell(row, position % 7, cell);
            if (position < dateCells.size()) {
                dateCells.set(position, cell);
            } else {
                dateCells.add(cell);
            }
            cell.setText(cellType == BaseCellView.EMPTY ? "" : String.valueOf(day));
            boolean decorate = inMonth || (showDatesOutsideMonth && decorateDatesOutsideMonth);
            List<? extends Event> events = null;
            if (decorate && eventDataProvider != null) {
                events = eventDataProvider.getEventsForTheDay(year, month, day);
            }
            cell.setEvents(events);
            if (cellType == BaseCellView.EMPTY) {
                cell.setOnClickListener(null);
                cell.setClickable(false);
            } else {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateClicked(year, month, day);
                    }
                });
            }
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        while (dateCells.size() > weeks * 7) {
            dateCells.remove(dateCells.size() - 1);
        }
    }

    private void onDateClicked(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (!showMonth(year, month)) {
            render();
        }
        if (onDateClickListener != null) {
            onDateClickListener.onDateClick(year, month, day);
        }
    }

    private void renderWeekdays() {
        for (int position = 0; position < 7; position++) {
            View convertView = position < weekdayCells.size() ? weekdayCells.get(position) : null;
            BaseCellView cell = calendarView.getWeekdayCellView(position, convertView, weekdayRow);
            placeCell(weekdayRow, position, cell);
            if (position < weekdayCells.size()) {
                weekdayCells.set(position, cell);
            } else {
                weekdayCells.add(cell);
            }
            int dayOfWeek = (startDayOfTheWeek - 1 + position) % 7 + 1;
            String name = calendarView.getDayOfWeekDisplayValue(dayOfWeek, DEFAULT_DAY_NAMES[dayOfWeek - 1]);
            cell.setText(name == null ? DEFAULT_DAY_NAMES[dayOfWeek - 1] : name);
        }
    }

    /** Puts the cell in the given column of the row, in place of what was there. */
    private static void placeCell(LinearLayout row, int column, View cell) {
        if (column < row.getChildCount() && row.getChildAt(column) == cell) {
            return;
        }
        if (cell.getParent() instanceof ViewGroup) {
            ((ViewGroup) cell.getParent()).removeView(cell);
        }
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        if (column < row.getChildCount()) {
            row.removeViewAt(column);
        }
        row.addView(cell, Math.min(column, row.getChildCount()), lp);
    }
}
