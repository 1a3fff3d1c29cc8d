/*
 * Shows the user's live courses in three tabs (in progress, not started, ended) inside a
 * pull-to-refresh frame. onCreateView wires the refresh handler, and onViewCreated builds one
 * TabPage per title, attaches the pager adapter and posts the first automatic refresh. Each
 * refresh calls loadMyCourses, whose onNext passes the list to distributeCourses. That method
 * buckets and sorts the courses, pushes each bucket into its TabPage and notifies the adapter. The
 * handler, the adapter and distributeCourses all index the shared pages list by pager position, so
 * pages must be filled before the first refresh runs.
 */
package com.melrato.app.activity.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.app.R;
import com.melrato.app.adapter.LiveCourseAdapter;
import com.melrato.app.adapter.LiveCourseAdapter.LiveCourseItem;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.live.new_api.UserLiveClass;
import app.config.PrefKeys;
import com.melrato.app.http.api.UserLiveClassApi;
import app.net.error.RxSchedulers;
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

/**
 * 我的直播课
 */
@Deprecated
public class MyCourseFragment extends BaseFragment {
    /**
     * Tab order is fixed here: getPageTitle indexes this array by position, and distributeCourses
     * fills pages 0, 1 and 2 in the same order.
     */
    private static final String[] tabTitles = {"进行中", "未开始", "已结束"};
    private PtrFrameLayout refreshLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Rebuilt in onViewCreated, with one entry per title, and read by position from the refresh
     * handler, the pager adapter and distributeCourses.
     */
    private List<TabPage> pages = new ArrayList<>();
    /**
     * Assigned in onAttach; onRefreshBegin starts a load only once it is set.
     */
    private Context context;

    public static MyCourseFragment newInstance() {
        return new MyCourseFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.fragment_my_course, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        // The handler reads pages and viewPager when it is called, not now, so it only works once
        // onViewCreated has filled pages; the first refresh is posted after that.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                TabPage currentTab = pages.get(viewPager.getCurrentItem());
                // A pull starts a refresh only when the visible tab's list is at its top;
                // otherwise the gesture scrolls the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, currentTab.recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (context != null)
                    loadMyCourses();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard stops a second registration when the view is recreated while the fragment
        // stays attached; unregistering happens only in onDetach.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Clearing first stops a recreated view from appending a second set of pages, which would
        // double the tab count.
        pages.clear();
        for (String title : tabTitles) {
            TabPage page = new TabPage(getContext());
            pages.add(page);
        }
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        //第一次进入自动下拉刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 50);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    //加载我的直播课
    private void loadMyCourses() {
        // onCompleted and onError both end the refresh so the header does not stay visible, and
        // onNext replaces all three tabs' data through distributeCourses.
        UserLiveClassApi.getInstance()
                .getUserLiveClasses(true)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<List<UserLiveClass>>transformer())
                .subscribe(new Subscriber<List<UserLiveClass>>() {
                    @Override
                    public void onCompleted() {
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onNext(List<UserLiveClass> data) {
                        onCoursesLoaded(data);
                    }

                    private void onCoursesLoaded(List<UserLiveClass> data) {
                        distributeCourses(data);
                    }
                });
    }

    //分发数据
    private void distributeCourses(List<UserLiveClass> list) {
        // Each course is placed by comparing now with its begin_at..end_at window. When begin_at ≤
        // end_at, the three tests below exclude each other and together cover every case.
        List<LiveCourseItem> list_ing = new ArrayList<>();//进行中
        List<LiveCourseItem> list_ed = new ArrayList<>();//已结束
        List<LiveCourseItem> list_ni = new ArrayList<>();//未开始
        for (UserLiveClass uc : list) {
            // begin_at and end_at are compared in seconds, so the clock in milliseconds is divided
            // by 1000.
            long now = System.currentTimeMillis() / 1000;
            if (uc.getBegin_at() <= now && now <= uc.getEnd_at()) {
                String state = "";
                int state_n = 0;
                // Lessons are scanned in order, and the first match wins. A lesson in state 1 sets
                // liveIndex to its 1-based number and a "live now" message. Otherwise, if now
                // falls between this lesson's end and the next one's begin, the message names the
                // next lesson and liveIndex stays 0. Example: no lesson in state 1, lesson 0 ends
                // at 100, lesson 1 begins at 200 and now is 150, which gives "next live: lesson
                // 2". With no match or no lessons, state stays empty and liveIndex 0.
                for (int index = 0, size = uc.getSubclass().size(); index < size; index++) {
                    LiveSubClassLight subClass = uc.getSubclass().get(index);
                    if (subClass.getState() == 1) {//正在直播
                        state_n = index + 1;
                        state = "正在直播第" + (index + 1) + "节课";
                        break;
                    } else {
                        // The upper bound keeps index + 1 inside the list, so the last lesson
                        // never looks ahead.
                        if (index >= 0 && index <= size - 2) {
                            LiveSubClassLight nextSubClass = uc.getSubclass().get(index + 1);
                            if (subClass.getEnd_at() <= now && now <= nextSubClass.getBegin_at()) {
                                state = "下次直播第" + (index + 2) + "节课";
                                state_n = 0;
                                break;
                            }
                        }
                    }
                }

                LiveCourseItem item = new LiveCourseItem();
                item.liveClass = uc;
                item.liveIndex = state_n;
                item.state = state;
                list_ing.add(item);
            }
            // These are separate ifs rather than else branches, so a course whose begin_at ≤
            // end_at still lands in exactly one list.
            if (now > uc.getEnd_at()) {
                LiveCourseItem item = new LiveCourseItem();
                item.liveClass = uc;
                item.state = "已结束";
                list_ed.add(item);
            }
            if (now < uc.getBegin_at()) {
                LiveCourseItem item = new LiveCourseItem();
                item.liveClass = uc;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PrefKeys.DATE_FORMAT_LONG);
                // begin_at is in seconds, so it is multiplied by 1000L into the milliseconds Date
                // expects, then formatted with the long date pattern plus a "starts" suffix.
                String date_str = simpleDateFormat.format(new Date(uc.getBegin_at() * 1000L));
                item.state = date_str + "开课";
                list_ni.add(item);
            }
        }

        Collections.sort(list_ing, new Comparator<LiveCourseItem>() {
            @Override
            public int compare(LiveCourseItem o1, LiveCourseItem o2) {
                // In-progress courses sort by latest start first, with ties broken by the larger
                // class_id first, so equal start times keep a stable order.
                int result = Long.valueOf(o2.liveClass.getBegin_at()).compareTo(o1.liveClass.getBegin_at());
                if (result == 0)
                    result = Integer.valueOf(o2.liveClass.getClass_id()).compareTo(Integer.valueOf(o1.liveClass.getClass_id()));
                return result;
            }
        });

        Collections.sort(list_ni, new Comparator<LiveCourseItem>() {
            @Override
            public int compare(LiveCourseItem o1, LiveCourseItem o2) {
                // Not-started courses sort the other way: soonest start first, with ties by the
                // smaller class_id first.
                int result = Long.valueOf(o1.liveClass.getBegin_at()).compareTo(o2.liveClass.getBegin_at());
                if (result == 0)
                    result = Integer.valueOf(o1.liveClass.getClass_id()).compareTo(Integer.valueOf(o2.liveClass.getClass_id()));
                return result;
            }
        });

        Collections.sort(list_ed, new Comparator<LiveCourseItem>() {
            @Override
            public int compare(LiveCourseItem o1, LiveCourseItem o2) {
                // Ended courses use the same order as in-progress: latest start first, then larger
                // class_id.
                int result = Long.valueOf(o2.liveClass.getBegin_at()).compareTo(o1.liveClass.getBegin_at());
                if (result == 0)
                    result = Integer.valueOf(o2.liveClass.getClass_id()).compareTo(Integer.valueOf(o1.liveClass.getClass_id()));
                return result;
            }
        });

        // These indices must match tabTitles, because the pager shows page i under tabTitles[i].
        pages.get(0).setData(list_ing);
        pages.get(1).setData(list_ni);
        pages.get(2).setData(list_ed);

        // Because getItemPosition returns POSITION_NONE, this makes the ViewPager remove and
        // re-add every page view.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Only EC_10007 is handled. It triggers the same refresh path as a pull, one second later, and
     * every other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event event) {
        switch (event.getCode()) {
            case C.EventCode.EC_10007:
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                }, 1000);
                break;
        }
    }

    /**
     * Pages are keyed by their content view, so isViewFromObject compares identity and destroyItem
     * removes the same view that instantiateItem added.
     */
    private class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position).getContentView());
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed is what lets notifyDataSetChanged rebuild the
            // visible pages after new data.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position).getContentView());
            return pages.get(position).getContentView();
        }
    }

    /**
     * Holds one tab's list view, its adapter and its empty placeholder. It is built once per
     * onViewCreated and reused each time the pager re-adds its view.
     */
    private class TabPage {
        Context context;
        View contentView;
        RecyclerView recyclerView;
        View emptyView;
        LiveCourseAdapter courseAdapter;

        TabPage(Context context) {
            this.context = context;
            // The view is inflated without a parent because the pager attaches it in
            // instantiateItem.
            contentView = LayoutInflater.from(context).inflate(R.layout.viewpager_item_live_mycourse, null);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            emptyView = contentView.findViewById(R.id.empty_view);

            courseAdapter = new LiveCourseAdapter();
            recyclerView.setAdapter(courseAdapter);
        }

        public View getContentView() {
            return contentView;
        }

        /**
         * The placeholder follows the adapter's count after the data is set, so an empty bucket
         * shows the empty view and a filled one hides it.
         */
        public void setData(List<LiveCourseItem> data) {
            courseAdapter.setData(data);
            if (courseAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
