/*
 * Lists the user's live classes in a pull-to-refresh RecyclerView, split into running, not yet
 * started and ended groups. A pull or an automatic refresh calls loadCourses, which fetches the
 * classes from LiveClassRepository and hands them to renderCourses; the refresh indicator is
 * closed when the stream completes or fails. renderCourses compares each class's begin and end
 * times, in seconds, with the current time to choose its group, remark and progress, then
 * concatenates the three sorted groups into the adapter. An EventBus event with code 10007
 * triggers another refresh a second later.
 */
package com.melrato.app.activity.user.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.live.timetable.LiveTimeTableAty;
import com.melrato.app.adapter.MyLiveClassAdapter2;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.live.new_api.UserLiveClass;
import com.melrato.app.widget.TitleBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.demo.live.LiveClassRepository;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class MyCourseActivity extends BaseActivity implements View.OnClickListener {
    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public PtrFrameLayout refreshLayout;
    public MyLiveClassAdapter2 adapter;
    public View emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);
        findViewById(R.id.ib_left).setOnClickListener(this);
        findViewById(R.id.iv_calendar).setOnClickListener(this);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("我的课程");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.swipelayout);
        RefreshHelper.setup(refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when recyclerView cannot scroll further up, so normal
                // scrolling inside the list is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh, pulled or automatic, goes through loadCourses, which ends the
                // refresh indicator itself.
                loadCourses();
            }
        });
        adapter = new MyLiveClassAdapter2();
        recyclerView.setAdapter(adapter);
        // The first refresh is posted 50 ms later instead of being run inside onCreate.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 50);
        // Registered here and unregistered in onDestroy, so the bus drops its reference to this
        // activity when it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadCourses() {
        // The repository stream is tied to this activity's lifecycle with bindToLifecycle() before
        // the thread switch.
        LiveClassRepository.getInstance().getUserLiveClasses(true).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new Subscriber<List<UserLiveClass>>() {
            @Override
            public void onCompleted() {
                // refreshComplete is called in onCompleted and in onError; onNext only renders.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onNext(List<UserLiveClass> userLiveClasses) {
                renderCourses(userLiveClasses);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(Event event) {
        // Only events with code 10007 are handled; the refresh waits 1000 ms.
        if (event.getCode() == 10007) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 1000);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The back button is also wired through the title bar's onLeftClick; both finish the
        // activity.
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;
            case R.id.iv_calendar:
                LiveTimeTableAty.start(this);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Null or empty data shows an empty adapter; otherwise each class goes into exactly one group
     * when begin_at is not after end_at, and the groups are joined in a fixed order.
     */
    private void renderCourses(List<UserLiveClass> data) {
        if (data != null && data.size() != 0) {
            List<MyLiveClassAdapter2.MyLiveClassItem> liveItemList = new ArrayList<>();
            List<MyLiveClassAdapter2.MyLiveClassItem> openItemList = new ArrayList<>();
            List<MyLiveClassAdapter2.MyLiveClassItem> completeItemList = new ArrayList<>();
            for (UserLiveClass liveClass : data) {
                // Current time in seconds, the same unit as begin_at and end_at.
                long timestamp = System.currentTimeMillis() / 1000;
                String remark = "";
                int activeIndex = 0, completedCount = 0;
                //课程开始了，就把课程列出来
                if (liveClass.getBegin_at() <= timestamp && timestamp <= liveClass.getEnd_at()) {
                    for (int i = 0, count = liveClass.getSubclass().size(); i < count; i++) {
                        LiveSubClassLight subClass = liveClass.getSubclass().get(i);
                        // States 2 and 3 count as completed lessons, and counting stops at the
                        // first break below.
                        if (subClass.getState() == 2 || subClass.getState() == 3) {
                            completedCount++;
                        }
                        // Example: states [2, 1, 0] count 1 at i = 0, then at i = 1 the live
                        // lesson sets activeIndex 2, completedCount 2 and a remark naming lesson
                        // 2.
                        if (subClass.getState() == 1) {
                            remark = "正在直播第" + (i + 1) + "节课";
                            activeIndex = i + 1;
                            completedCount++;
                            break;
                        }
                        // Between two lessons, if the current time falls from this lesson's end to
                        // the next one's begin, the remark names lesson i + 2. Example: states [2,
                        // 2, 0] with the time after lesson 2 ends gives completedCount 2 and
                        // lesson 3.
                        if (i >= 0 && i <= count - 2) {
                            LiveSubClassLight nextSubClass = liveClass.getSubclass().get(i + 1);
                            if (subClass.getEnd_at() <= timestamp && timestamp <= nextSubClass.getBegin_at()) {
                                remark = "下次直播第" + (i + 2) + "节课";
                                break;
                            }
                        }
                    }
                    //构造Adapter内容
                    MyLiveClassAdapter2.MyLiveClassItem item = new MyLiveClassAdapter2.MyLiveClassItem();
                    item.liveClass = liveClass;
                    item.selectedIndex = activeIndex;
                    item.remark = remark;
                    // group is 2 here, 1 for not-started classes and 3 for ended ones.
                    item.group = 2;
                    item.learnedCount = completedCount;
                    liveItemList.add(item);
                    // Running classes are ordered by begin_at ascending, earliest start first.
                    Collections.sort(liveItemList, new Comparator<MyLiveClassAdapter2.MyLiveClassItem>() {
                        @Override
                        public int compare(MyLiveClassAdapter2.MyLiveClassItem o1, MyLiveClassAdapter2.MyLiveClassItem o2) {
                            long item1_time = o1.liveClass.getBegin_at();
                            long item2_time = o2.liveClass.getBegin_at();
                            return Long.valueOf(item1_time).compareTo(Long.valueOf(item2_time));
                        }
                    });
                }
                //课程没开始之前，显示开课时间
                if (timestamp < liveClass.getBegin_at()) {
                    MyLiveClassAdapter2.MyLiveClassItem item = new MyLiveClassAdapter2.MyLiveClassItem();
                    item.liveClass = liveClass;
                    // begin_at is seconds, so it is scaled by 1000 for Date, formatted with
                    // PrefKeys.DATE_FORMAT_LONG, and followed by the start label.
                    item.remark = new SimpleDateFormat(PrefKeys.DATE_FORMAT_LONG).format(new Date(liveClass.getBegin_at() * 1000L)) + "开课";
                    item.group = 1;
                    openItemList.add(item);
                    // Not-started classes are ordered by begin_at ascending, soonest start first.
                    Collections.sort(openItemList, new Comparator<MyLiveClassAdapter2.MyLiveClassItem>() {
                        @Override
                        public int compare(MyLiveClassAdapter2.MyLiveClassItem o1, MyLiveClassAdapter2.MyLiveClassItem o2) {
                            long item1_time = o1.liveClass.getBegin_at();
                            long item2_time = o2.liveClass.getBegin_at();
                            return Long.valueOf(item1_time).compareTo(Long.valueOf(item2_time));
                        }
                    });
                }
                //现在已超过课程结束时间
                if (timestamp > liveClass.getEnd_at()) {
                    MyLiveClassAdapter2.MyLiveClassItem item = new MyLiveClassAdapter2.MyLiveClassItem();
                    item.liveClass = liveClass;
                    item.remark = "已结束";
                    item.group = 3;
                    completeItemList.add(item);
                    // Ended classes are ordered by end_at descending, so the most recently
                    // finished comes first.
                    Collections.sort(completeItemList, new Comparator<MyLiveClassAdapter2.MyLiveClassItem>() {
                        @Override
                        public int compare(MyLiveClassAdapter2.MyLiveClassItem o1, MyLiveClassAdapter2.MyLiveClassItem o2) {
                            long item1_time = o1.liveClass.getEnd_at();
                            long item2_time = o2.liveClass.getEnd_at();
                            return Long.valueOf(item2_time).compareTo(Long.valueOf(item1_time));
                        }
                    });
                }
            }
            // Final order is running, then not started, then ended.
            List<MyLiveClassAdapter2.MyLiveClassItem> finalItemList = new ArrayList<>();
            finalItemList.addAll(liveItemList);
            finalItemList.addAll(openItemList);
            finalItemList.addAll(completeItemList);
            adapter.setItems(finalItemList);
            // The empty view follows the adapter's item count after setItems.
            emptyView.setVisibility(adapter.getItemCount()==0?View.VISIBLE:View.GONE);
        } else {
            // Null or empty input clears the list and shows the empty view.
            adapter.setItems(Collections.EMPTY_LIST);
            emptyView.setVisibility(adapter.getItemCount()==0?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Starts this activity from any Context with a plain explicit intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCourseActivity.class));
    }
}
