/*
 * Shows four contest lists under a scrollable tab strip, each list held by a ContestTabPage with
 * its own RecyclerView, adapter and paging counters. The pages are built once in onCreateView and
 * handed to the ViewPager by ContestPagerAdapter. tabTitles and tabTypes are parallel arrays
 * indexed by tab position, and the type string is sent as the keyword of the contest-list request.
 * Pull-to-refresh, a RefreshEvent from the bus and page instantiation each reload page 1 of a tab,
 * and onResume loads every tab once after login. Each page's response handler updates its
 * counters, its list and empty view, and the fragment's shared refresh layout.
 */
package com.melrato.app.activity.contest;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.adapter.contest.ContestListAdapter;
import com.melrato.app.service.ContestService;
import com.melrato.app.service.rx.ProgressSubscriber;
import app.net.error.RxSchedulers;
import com.melrato.app.bean.contest.ContestListResponse;
import com.melrato.app.event.RefreshEvent;
import app.network.ApiClient;
import com.melrato.app.widget.LoadMoreAdapter;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabContestFrag extends BaseFragment {

    private ViewPager viewPager;
    private PtrFrameLayout refreshLayout;
    private TabLayout tabLayout;
    /**
     * Position of the selected tab, set only by onPageSelected and 0 until the first swipe; it
     * indexes pages and tabTypes for pull-to-refresh and RefreshEvent reloads.
     */
    private int currentIndex;

    private List<ContestTabPage> pages;
    /**
     * Must stay the same length as tabTypes, because both arrays are read with the same tab
     * position and tabTitles.length also sets the page count.
     */
    private String[] tabTitles = new String[] { "全部", "原创 U/G 考试", "直播课专属测试", "启明营入学测试"};
    /**
     * The first entry is empty, so the first tab sends an empty keyword while the others send a
     * type code.
     */
    private String[] tabTypes = new String[] { "", "1", "2", "3"};

    public static TabContestFrag newInstance() {
        return new TabContestFrag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_contest_new, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The limit is larger than the four pages, so ViewPager keeps every page attached once it
        // is created instead of destroying and rebuilding views while swiping.
        viewPager.setOffscreenPageLimit(7);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One page per title, built before the adapter is set, because instantiateItem reads
        // pages.get(position) as soon as the ViewPager asks for a view.
        pages = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            ContestTabPage pager = new ContestTabPage(TabContestFrag.this);
            pages.add(pager);
        }
        ContestPagerAdapter pagerAdapter = new ContestPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the current page's list is scrolled to its top,
                // so an upward-scrollable list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pages.get(currentIndex).recyclerView, header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh reloads page 1 of the selected tab only, and the page's request
                // callbacks end the refresh animation.
                pages.get(currentIndex).requestPage(1, tabTypes[currentIndex]);
            }
        });

        // The guard keeps a recreated view from registering the same instance twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // When the user is already logged in, instantiateItem has loaded the pages, so onResume
        // skips its bulk load. When not, the flag stays false until a resume after login.
        dataLoaded = App.getInstance().isLoggedIn();
        return view;
    }

    boolean dataLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        // Runs at most once per view while dataLoaded is false. For example, after a
        // logout-then-login, all four tabs request page 1 on the next resume.
        if (App.getInstance().isLoggedIn() && !dataLoaded) {
            dataLoaded = true;
            for (int i = 0; i < tabTitles.length; i++) {
                pages.get(i).requestPage(1, tabTypes[i]);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        // The bounds check keeps a bus event from reading pages outside the four tabs.
        if (currentIndex >= 0 && currentIndex < pages.size()) {
            pages.get(currentIndex).requestPage(1, tabTypes[currentIndex]);
        }
    }

    /**
     * Holds one tab's view and paging state. It is static and refers back to the fragment through
     * a WeakReference, so it never keeps the fragment reachable on its own.
     */
    private static class ContestTabPage {

        /**
         * Page number last reported by the server or advanced by load-more. It starts at 1 to
         * match the first request.
         */
        int currentPage = 1;
        int totalPage;

        /**
         * Holds the tab type passed to the last requestPage, so that load-more asks for the same
         * tab.
         */
        String keyword = "";
        View itemView;
        RecyclerView recyclerView;
        ContestListAdapter listAdapter;
        View emptyView;
        WeakReference<TabContestFrag> weakReference;

        int index;

        Activity activity;

        public ContestTabPage(TabContestFrag frag) {
            weakReference = new WeakReference<>(frag);
            activity = frag.getActivity();
            // Inflated without a parent because ContestPagerAdapter adds the view to the ViewPager
            // itself. getActivity() is non-null here because pages are built in onCreateView.
            itemView = LayoutInflater.from(activity).inflate(R.layout.pager_item_contest, null);

            emptyView = itemView.findViewById(R.id.empty_view);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            listAdapter = new ContestListAdapter(activity, recyclerView);
            recyclerView.setAdapter(listAdapter);
            // Load-more advances this page's own counter, so each tab pages through its list
            // independently.
            listAdapter.setLoadMoreEnabled(true);
            listAdapter.setOnLoadMoreListener(loadMoreListener);

        }

        private LoadMoreAdapter.OnLoadMoreListener loadMoreListener = new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The counter advances before the request, and the error path rolls it back. For
                // example, on page 2 a load-more asks for 3; if that fails, currentPage returns to
                // 2, so the next scroll retries page 3.
                currentPage++;
                requestPage(currentPage, keyword);
            }
        };

        /**
         * pageIndex 1 replaces the list and any higher index appends to it. The response handler
         * then overwrites currentPage with the server's value.
         */
        private void requestPage(int pageIndex, String keyword) {
            this.keyword = keyword;
            if (weakReference != null) {
                ApiClient.getInstance().create(ContestService.class)
                        .getContestList(pageIndex, this.keyword, 1)
                        .compose(weakReference.get().bindToLifecycle())
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new ProgressSubscriber(weakReference.get().getContext()) {
                            @Override
                            public void onNext(Object o) {
                                handleResponse((ContestListResponse) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // The counter rolls back only for load-more failures, and only
                                // while no newer request has changed it. A failed page-1 reload
                                // leaves the counters as they were.
                                if (pageIndex > 1 && currentPage == pageIndex) {
                                    currentPage--;
                                }
                                listAdapter.setLoadState(0);
                                if (weakReference.get() != null) {
                                    weakReference.get().refreshLayout.refreshComplete();
                                }
                            }

                            public void handleResponse(ContestListResponse response) {

                                super.onNext(response);
                                if (weakReference.get() == null) {
                                    return;
                                }
                                // The refresh animation is ended on every response and error,
                                // whether or not a pull started it.
                                weakReference.get().refreshLayout.refreshComplete();
                                if (response != null) {
                                    if (response.getCode() == 1) {
                                        // Both counters come from the server, so a reply for a
                                        // different page than requested still sets where paging
                                        // continues.
                                        totalPage = response.total_pages;
                                        currentPage = response.current;
                                        // A first page replaces the adapter data and switches
                                        // between the empty view and the list. For example, an
                                        // empty items list shows emptyView and hides recyclerView.
                                        if (currentPage == 1) {
                                            listAdapter.setData(response.getItems());
                                            emptyView.setVisibility(response.getItems().size() == 0 ? View.VISIBLE : View.GONE);
                                            recyclerView.setVisibility(response.getItems().size() == 0 ? View.GONE : View.VISIBLE);
                                        } else {
                                            listAdapter.addData(response.getItems());
                                        }

                                        // The load state is 2 once the last page has arrived and 0
                                        // otherwise. For example, total_pages 3 with current 3
                                        // gives 2, and current 2 gives 0.
                                        if (currentPage >= totalPage) {
                                            listAdapter.setLoadState(2);
                                        } else {
                                            listAdapter.setLoadState(0);
                                        }
                                    } else if (!TextUtils.isEmpty(response.getMsg())) {
                                        App.getInstance().showMessage(response.getMsg());
                                    }
                                }
                            }
                        });
            }
        }

    }

    private class ContestPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every time the ViewPager creates a page, it requests page 1 for that tab before
            // attaching the view that was inflated earlier.
            ContestTabPage page = pages.get(position);
            page.requestPage(1, tabTypes[position]);
            container.addView(page.itemView);
            return page.itemView;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key returned by instantiateItem is the page view itself, so identity comparison
            // matches them.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the ContestTabPage stays in pages with its list data and
            // counters.
            container.removeView((View) object);
        }
    }
}
