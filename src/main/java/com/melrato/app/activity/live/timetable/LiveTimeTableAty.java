/*
 * Shows the live-class timetable as a month calendar with a list of the chosen day's subclasses
 * below it. onCreate configures the calendar and list in initViews, then loadTimetable fetches the
 * subclasses. buildEventMap groups them into eventsByDate, keyed by local day and sorted by start
 * time. Its onNext installs an event provider that marks days having entries, then selects and
 * shows today. showDate, reached from date clicks, the today button and that first load, rewrites
 * the day header and fills the adapter from eventsByDate. The keys are built in three places,
 * dateFormat, the provider and showDate, and all three must produce the same unpadded
 * year-month-day text.
 */
package com.melrato.app.activity.live.timetable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.LiveTimeTableAdapter;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.p_v.flexiblecalendar.FlexibleCalendarView;
import com.p_v.flexiblecalendar.view.BaseCellView;
import com.p_v.flexiblecalendar.view.SquareCellView;
import com.trello.rxlifecycle.android.ActivityEvent;

import app.demo.live.LiveClassRepository;
import app.live.subclass.model.SubClassSelection;
import app.net.error.RxSchedulers;
import app.util.ThemeColorUtil;

import com.p_v.flexiblecalendar.entity.CalendarEvent;
import com.p_v.flexiblecalendar.entity.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 直播排课表
 */
public class LiveTimeTableAty extends BaseActivity implements View.OnClickListener {
    /**
     * Sunday-first, so index = Calendar.DAY_OF_WEEK - 1; the weekday header uses only the second
     * character of each name.
     */
    public static final String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public TextView yearMonthText;
    public FlexibleCalendarView calendarView;
    /**
     * Refilled from scratch on every buildEventMap run, in the order the repository returned the
     * subclasses.
     */
    public List<LiveSubClassLight> subClasses;
    /**
     * Null until the first buildEventMap run and again after onDestroy; showDate checks for this
     * before reading.
     */
    public Map<String, List<SubClassSelection>> eventsByDate;
    /**
     * Month and day are not zero-padded, matching the "%1$d-%2$d-%3$d" provider key and showDate's
     * concatenation; the default time zone decides which local day a start time falls on.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    public RecyclerView recyclerView;
    public LiveTimeTableAdapter adapter;
    public TextView selectedDateText;
    public View emptyView;
    public ZXProgressDialog progressDialog;

    /**
     * Launches the timetable; it needs no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LiveTimeTableAty.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_timetable);
        // initViews must run first: loadTimetable shows progressDialog, which initViews creates.
        initViews();
        loadTimetable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delivery to buildEventMap's subscriber ends at DESTROY through bindUntilEvent, so its
        // onNext does not reach these cleared fields.
        calendarView = null;
        eventsByDate = null;
        subClasses = null;
    }

    private void initViews() {
        // Each colour comes from a theme attribute with a colour resource as fallback; the cell
        // callbacks below capture these locals.
        int textColorTitle = ThemeColorUtil.resolveColor(activity, R.attr.textColorTitle, R.color.textColorTitle);
        int brandColorGreen = ThemeColorUtil.resolveColor(activity, R.attr.brandColorGreen, R.color.brandColorGreen);
        int backgroundColorPrimary = ThemeColorUtil.resolveColor(activity, R.attr.backgroundPrimary, R.color.backgroundColorPrimary);
        int textColorThird = ThemeColorUtil.resolveColor(activity, R.attr.textColorThird, R.color.textColorThird);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_today).setOnClickListener(this);
        emptyView = findViewById(R.id.empty_view);

        findViewById(R.id.iv_previous_month).setOnClickListener(this);
        findViewById(R.id.iv_next_month).setOnClickListener(this);

        yearMonthText = (TextView) findViewById(R.id.tv_year_month);
        yearMonthText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        calendarView = (FlexibleCalendarView) findViewById(R.id.calendar_view);

        calendarView.setDisableAutoDateSelection(true);
        calendarView.setShowDatesOutsideMonth(true);
        calendarView.setDecorateDatesOutsideMonth(true);
        // Week rows start on Monday; the header labels still come from getDayOfWeekDisplayValue.
        calendarView.setStartDayOfTheWeek(Calendar.MONDAY);
        calendarView.setOnMonthChangeListener(new FlexibleCalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month, int direction) {
                // The listener's month is 0-based, so it is shifted for the title.
                LiveTimeTableAty.this.updateMonthTitle(year, month + 1);
            }
        });

        calendarView.setOnDateClickListener(new FlexibleCalendarView.OnDateClickListener() {
            @Override
            public void onDateClick(int year, int month, int dayOfMonth) {
                // The 0-based month passes through unchanged, because showDate works in Calendar's
                // 0-based months.
                LiveTimeTableAty.this.showDate(year, month, dayOfMonth);
            }
        });

        calendarView.setCalendarView(new FlexibleCalendarView.CalendarView() {

            @Override
            public BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType) {
                // Cells are recycled: a new cell is inflated without a parent and its holder
                // stored as the tag, and a reused cell gets its holder back from that tag.
                CellHolder cellHolder;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    cellHolder = new CellHolder();
                    convertView = cellHolder.cellView = (BaseCellView) inflater.inflate(R.layout.view_live_calendar_cell_date, null);
                    convertView.setTag(cellHolder);
                } else {
                    cellHolder = (CellHolder) convertView.getTag();
                }
                // cellType is the calendar library's state code for the cell
                switch (cellType) {
                    // SELECTED_TODAY and SELECTED are drawn identically.
                    case BaseCellView.SELECTED_TODAY:
                        cellHolder.cellView.setTextColor(Color.parseColor("#ffffff"));
                        cellHolder.cellView.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_background));
                        break;
                    case BaseCellView.EMPTY:
                        // Fully transparent text hides the day number of a padding cell.
                        cellHolder.cellView.setTextColor(Color.parseColor("#00000000"));
                        break;
                    case BaseCellView.SELECTED:
                        cellHolder.cellView.setTextColor(Color.parseColor("#ffffff"));
                        cellHolder.cellView.setBackgroundDrawable(getResources().getDrawable(R.drawable.today_background));
                        break;
                    // Today while not selected gets brand-green text on a clear background.
                    case BaseCellView.TODAY:
                        cellHolder.cellView.setBackgroundColor(Color.parseColor("#00000000"));
                        cellHolder.cellView.setTextColor(brandColorGreen);
                        break;
                    // Resetting the background matters here, because a recycled view may still
                    // carry the selected drawable.
                    default:
                        cellHolder.cellView.setBackgroundColor(Color.parseColor("#00000000"));
                        cellHolder.cellView.setTextColor(textColorTitle);
                        break;
                }

                return cellHolder.cellView;
            }

            @Override
            public BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent) {
                // Weekday cells are reused as they are; colours are applied only when a cell is
                // first inflated.
                BaseCellView cellView = (BaseCellView) convertView;
                if (cellView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // Inflate custom layout
                    cellView = (SquareCellView) inflater.inflate(R.layout.view_live_calendar_cell_week, null);
                    cellView.setBackgroundColor(backgroundColorPrimary);
                    cellView.setTextColor(textColorThird);
                }
                return cellView;
            }

            @Override
            public String getDayOfWeekDisplayValue(int position, String type) {
                // position is read as a 1-based Calendar day of week, so position 2 maps to
                // weekNames[1], "周一", whose second character "一" becomes the header.
                return String.valueOf(weekNames[position - 1].charAt(1));
            }
        });

        // Sets the initial title from the calendar's current month, which is also 0-based.
        updateMonthTitle(calendarView.getCurrentYear(), calendarView.getCurrentMonth() + 1);
        // Sticky header showing the selected date and weekday above the list.
        selectedDateText = findViewById(R.id.id_stickynavlayout_stickyview);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveTimeTableAdapter(activity);
        recyclerView.setAdapter(adapter);
        progressDialog = new ZXProgressDialog(activity);
    }

    private void updateMonthTitle(int year, int month) {
        yearMonthText.setText(String.format("%1$d年%2$d月", year, month));
    }

    private void loadTimetable() {
        // The dialog is dismissed on an error in either stage, or after the calendar is populated
        // in buildEventMap's onNext.
        progressDialog.show();
        // bindToLifecycle drops results once the activity's lifecycle ends.
        LiveClassRepository.getInstance().getLiveSubClasses(true)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<List<LiveSubClassLight>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A toast appears only for a non-empty message; otherwise the error is
                        // only logged.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            App.getInstance().showToast(e.getMessage());
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(List<LiveSubClassLight> subClasses) {
                        // Every emitted list rebuilds the date map from scratch.
                        buildEventMap(subClasses);
                    }
                });

    }

    private void buildEventMap(List<LiveSubClassLight> subClasses_) {
        // The list is wrapped in an Observable so that the grouping runs inside map and passes
        // through the same applySchedulers step as the fetch.
        Observable.just(subClasses_)
                .map(new Func1<List<LiveSubClassLight>, String>() {
                    @Override
                    public String call(List<LiveSubClassLight> subClasses) {
                        // Fresh collections replace the old ones instead of being appended to, so
                        // a second emission cannot duplicate entries.
                        LiveTimeTableAty.this.subClasses = new ArrayList<>();
                        eventsByDate = new HashMap<>();
                        for (int i = 0; i < subClasses.size(); i++) {
                            LiveSubClassLight subClass = subClasses.get(i);
                            LiveTimeTableAty.this.subClasses.add(subClass);
                            // begin_at is in seconds; multiplying by 1000L gives milliseconds in
                            // long arithmetic.
                            String dateStr = dateFormat.format(new Date(subClass.getBegin_at() * 1000L));
                            SubClassSelection subClassSelection = new SubClassSelection();
                            subClassSelection.subClass = subClass;
                            subClassSelection.parentSubject = subClass.getClass_subject();
                            subClassSelection.parentCount = subClass.getSubclass_count();
                            subClassSelection.subIndex = subClass.getSub_index();
                            // The first subclass for a date creates that day's list, and later
                            // ones append to it.
                            if (eventsByDate.get(dateStr) == null) {
                                List<SubClassSelection> newList = new ArrayList<>();
                                newList.add(subClassSelection);
                                eventsByDate.put(dateStr, newList);
                            } else {
                                eventsByDate.get(dateStr).add(subClassSelection);
                            }
                        }
                        //对每一天的子课程按开课时间重新排序
                        for (Map.Entry<String, List<SubClassSelection>> entry : eventsByDate.entrySet()) {
                            // Orders by begin_at ascending, ties broken by subclass id ascending;
                            // two classes at the same time with ids 12 and 7 list 7 first.
                            Collections.sort(entry.getValue(), new Comparator<SubClassSelection>() {
                                @Override
                                public int compare(SubClassSelection o1, SubClassSelection o2) {
                                    int c = Long.valueOf(o1.subClass.getBegin_at()).compareTo(Long.valueOf(o2.subClass.getBegin_at()));
                                    return c == 0 ? Integer.valueOf(o1.subClass.getSubclass_id()).compareTo(Integer.valueOf(o2.subClass.getSubclass_id())) : c;
                                }
                            });
                        }
                        // The returned value only signals completion; onNext ignores it.
                        return "Success";
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(String s) {
                        // The provider returns at most one orange event for a day, marking that
                        // classes exist rather than how many.
                        calendarView.setEventDataProvider(new FlexibleCalendarView.EventDataProvider() {
                            @Override
                            public List<? extends Event> getEventsForTheDay(int year, int month, int day) {
                                List<CalendarEvent> eventList = new ArrayList<>(1);
                                Calendar targetCal = Calendar.getInstance();
                                CalendarEvent event = new CalendarEvent(android.R.color.holo_orange_light);
                                // month is 0-based here, so month + 1 makes the key match
                                // dateFormat's output.
                                String keyDate = String.format("%1$d-%2$d-%3$d", year, month + 1, day);
                                if (eventsByDate.get(keyDate) != null) {
                                    eventList.clear();
                                    eventList.add(event);
                                }
                                return eventList;
                            }
                        });

                        // Once data is in, shows today's list, selects today, and refresh redraws
                        // the cells with the new event provider.
                        Calendar today = Calendar.getInstance();
                        LiveTimeTableAty.this.showDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                        calendarView.selectDate(today);
                        calendarView.refresh();
                        progressDialog.dismiss();
                    }
                });
    }


    /**
     * month is Calendar's 0-based month. The weekday is looked up through Calendar, and the list
     * is filled from eventsByDate.
     */
    private void showDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set changes only the date fields; the current time of day is kept, and only DAY_OF_WEEK
        // is read.
        calendar.set(year, month, day);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, giving indexes 0 to 6 into weekNames; the guard
        // clamps anything lower to 0.
        int idx = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (idx < 0) {
            idx = 0;
        }
        // Shows the month shifted to 1-based, then the day and the Chinese weekday name.
        selectedDateText.setText((month + 1) + "月" + day + "日 " + weekNames[idx]);


        // Before the first load only the header changes; the list and the empty view keep their
        // current state.
        if (eventsByDate == null) {
            return;
        }
        String today = year + "-" + (month + 1) + "-" + day;
        List<SubClassSelection> selections = eventsByDate.get(today);
        // A copy is passed so the adapter never holds the map's own list; days without classes
        // pass null.
        adapter.setItems(selections == null ? null : new ArrayList<>(selections));
        // The empty view follows the adapter's resulting count rather than the map lookup.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Jumps to the current month before selecting today, then fills the header and list
            // for today.
            case R.id.tv_today: {
                Calendar today = Calendar.getInstance();
                calendarView.goToCurrentMonth();
                calendarView.selectDate(today);
                LiveTimeTableAty.this.showDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case R.id.iv_previous_month:
                // The month arrows only page the calendar; the title updates through the
                // OnMonthChangeListener.
                calendarView.moveToPreviousMonth();
                break;
            case R.id.iv_next_month:
                calendarView.moveToNextMonth();
                break;
            default:
                break;
        }
    }

    /**
     * View holder stored as each day cell's tag so getCellView can reuse the inflated cell.
     */
    public final class CellHolder {
        public BaseCellView cellView;
    }
}
