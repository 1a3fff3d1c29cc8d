/*
 * Shows a list of contests split into four category tabs, each a pre-built ContestPageHolder page
 * inside a ViewPager with a MagicIndicator title bar. Every request goes through loadCategory,
 * which fetches one page of contests for a tab's category code and either replaces or extends that
 * tab's list. It runs when a page is instantiated, on pull-to-refresh and ContestRefreshEvent
 * (page 1 of the selected tab), on load-more (next page of the selected tab), and in onResume once
 * the user is logged in. initViews must build pageHolders before setting the pager adapter, since
 * instantiateItem reads them.
 */
package com.melrato.app.activity.more.contest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.contest.ContestListAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.contest.ContestListResponse;
import com.melrato.app.widget.LoadMoreAdapter;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.ZXIndicatorTitleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.ExamApi;
import app.model.ContestRefreshEvent;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.util.DensityUtils;
import app.util.ThemeColorUtil;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContestListActivity extends BaseActivity {

    private TitleBar titleBar;

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private PtrFrameLayout refreshLayout;

    /**
     * Index of the selected tab, kept by onPageSelected; refresh, load-more and
     * ContestRefreshEvent all act on this tab. It starts at 0, the first tab.
     */
    private int currentPage;

    /**
     * One holder per category, built once in initViews in categoryNames order and reused by the
     * adapter, so views and loaded data outlive a page being detached.
     */
    private List<ContestPageHolder> pageHolders;

    /**
     * Page number and page count of the latest successful response from any tab; the per-tab page
     * used for load-more is kept in ContestPageHolder.pageIndex instead.
     */
    private int pageNumber = 1;
    private int totalPages;

    /**
     * Category code of the last request made, overwritten by every loadCategory call.
     */
    private String currentCategory = "";

    private int brandColor, titleTextColor, thirdTextColor, backgroundColor;

    /**
     * Parallel arrays: the tab at index i shows categoryNames[i] and requests categoryCodes[i],
     * with the empty code for the 全部 tab. Their length, 4, sets the number of tabs, holders and
     * pager pages.
     */
    private String[] categoryNames = {"全部", "原创 U/G 考试", "直播课专属测试", "启航营入学测试"};
    private String[] categoryCodes = {"", "1", "2", "3"};

    /**
     * True once all tabs have been loaded while logged in; initViews presets it from the login
     * state, so onResume loads only when the user logs in after this screen was created.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_list);

        // Colours are resolved before initViews so brandColor is set when the indicator is built.
        brandColor = ThemeColorUtil.resolveColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
        thirdTextColor = ThemeColorUtil.resolveColor(context, R.attr.textColorThird, R.color.textColorThird);
        titleTextColor = ThemeColorUtil.resolveColor(context, R.attr.textColorTitle, R.color.textColorTitle);
        backgroundColor = ThemeColorUtil.resolveColor(context, R.attr.backgroundColorSecond, R.color.backgroundColorSecond);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of initViews.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        //首次用户在App内登录时，加载数据
        if (App.getInstance().isRememberLogin() && !dataLoaded) {
            // Set before the loop so this block runs once; each of the four tabs then requests its
            // page 1.
            dataLoaded = true;
            for (int i = 0; i < categoryNames.length; i++) {
                loadCategory(1, i);
            }
        }
    }

    public void initViews() {

        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("测试");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
            }
        });

        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.viewpager);
        // Seven exceeds the three neighbours a four-page pager can have, so all pages stay
        // attached and instantiateItem, which starts a load, runs once per page instead of on
        // every return to a tab.
        viewPager.setOffscreenPageLimit(7);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pageHolders = new ArrayList<>();
        for (int i = 0; i < categoryNames.length; i++) {
            ContestPageHolder pageHolder = new ContestPageHolder(this);
            pageHolders.add(pageHolder);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // With adjust mode off the titles keep their own width and the bar scrolls horizontally
        // instead of spreading them evenly.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setHorizontalScrollBarEnabled(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return categoryNames.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ZXIndicatorTitleView titleView = new ZXIndicatorTitleView(context);
                titleView.setText(categoryNames[index]);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // index is the position passed to getTitleView, so tapping a title jumps
                        // the pager to that tab.
                        viewPager.setCurrentItem(index);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A fixed 16dp wide, 2dp high rounded line in the brand colour, with no vertical
                // offset.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(DensityUtils.dpToPx(16));
                indicator.setRoundRadius(DensityUtils.dpToPx(2));
                indicator.setYOffset(DensityUtils.dpToPx(0));
                indicator.setColors(brandColor);
                indicator.setLineHeight(DensityUtils.dpToPx(2));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        ContestPagerAdapter2 pageAdapter = new ContestPagerAdapter2();
        viewPager.setAdapter(pageAdapter);

        // Keeps the indicator in step with the pager's scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        refreshLayout = findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the selected tab's list cannot scroll further
                // up; otherwise the pull scrolls the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pageHolders.get(currentPage).recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads page 1 of the selected tab; the header is released by refreshComplete in
                // loadCategory's callbacks.
                loadCategory(1, currentPage);
            }
        });

        EventBus.getDefault().register(this);

        // When already logged in, instantiateItem's loads supply the first data, so onResume must
        // not load again.
        dataLoaded = App.getInstance().isRememberLogin();
    }

    /**
     * Serves the pre-built holder views instead of creating pages; each page's root view doubles
     * as its key object.
     */
    class ContestPagerAdapter2 extends PagerAdapter {

        @Override
        public int getCount() {
            return categoryNames.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ContestPageHolder pageHolder = pageHolders.get(position);
            // Each instantiation reloads page 1 of that tab, replacing its list.
            loadCategory(1, position);
            Log.d("ContestListActivity", "loadData position " + position);
            container.addView(pageHolder.rootView);
            return pageHolder.rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only the view is detached; its holder and adapter data stay in pageHolders for the
            // next instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryNames[position];
        }
    }

    //每个页面
    public class ContestPageHolder {

        View rootView;
        View emptyView;
        RecyclerView recyclerView;
        ContestListAdapter contestAdapter;
        /**
         * Last page number loaded into this tab, taken from the response's current field; 0 until
         * the first response, and load-more requests pageIndex + 1.
         */
        int pageIndex;

        public ContestPageHolder(Activity activity) {
            // Inflated without a parent because instantiateItem adds the root view to the pager
            // itself.
            rootView = LayoutInflater.from(activity).inflate(R.layout.pager_item_contest, null);
            emptyView = rootView.findViewById(R.id.empty_view);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            contestAdapter = new ContestListAdapter(activity, recyclerView);
            recyclerView.setAdapter(contestAdapter);
            contestAdapter.setLoadMoreEnabled(true);
            // Every holder shares one listener, which loads for the selected tab.
            contestAdapter.setOnLoadMoreListener(loadMoreListener);
        }
    }

    /**
     * Requests the page after the selected tab's last loaded page: once page 2 has arrived
     * pageIndex is 2 and page 3 is requested.
     */
    private LoadMoreAdapter.OnLoadMoreListener loadMoreListener = new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadCategory(pageHolders.get(currentPage).pageIndex + 1, currentPage);
        }
    };

    /**
     * Requests one page of contests for the tab at position and writes the result into that tab's
     * holder. The holder is captured before the request, so the response lands in the right tab
     * even if the user has switched tabs since. The request is tied to this activity's lifecycle.
     */
    private void loadCategory(int page, int position) {

        currentCategory = categoryCodes[position];

        ContestPageHolder pageHolder = pageHolders.get(position);

        ApiClient.getRetrofit().create(ExamApi.class).getPagedExams(page, currentCategory, 1)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ContestListResponse>(this) {
                    @Override
                    public void onNext(ContestListResponse r) {
                        super.onNext(r);

                        // The refresh header is released on every response, including a failed
                        // code or a null body, so it does not stay open.
                        refreshLayout.refreshComplete();

                        if (r != null) {
                            if (r.getCode() == 1) {
                                totalPages = r.total_pages;
                                // pageNumber comes from the response's current field, not from the
                                // requested page, and decides below whether the list is replaced
                                // or extended.
                                pageNumber = r.current;
                                pageHolder.pageIndex = r.current;

                                //把第一页的数据显示出来，后续页面自动加载
                                if (pageNumber == 1) {
                                    // Page 1 replaces the list and shows the empty view instead of
                                    // the list when there are no items; later pages are appended
                                    // and leave visibility unchanged.
                                    pageHolder.contestAdapter.setData(r.getItems());
                                    pageHolder.emptyView.setVisibility(r.getItems().size() == 0 ? View.VISIBLE : View.GONE);
                                    pageHolder.recyclerView.setVisibility(r.getItems().size() == 0 ? View.GONE : View.VISIBLE);
                                } else {
                                    pageHolder.contestAdapter.addData(r.getItems());
                                }

                                // 已到最后一页时停止加载更多
                                if (pageNumber >= totalPages) {
                                    // With total_pages 3, current 3 gives STATE_END and current 2
                                    // gives STATE_NONE.
                                    pageHolder.contestAdapter.setLoadState(LoadMoreAdapter.STATE_END);
                                } else {
                                    pageHolder.contestAdapter.setLoadState(LoadMoreAdapter.STATE_NONE);
                                }
                            } else {
                                // A failed code shows the server message only when non-empty and
                                // leaves the list and load state unchanged.
                                if (!TextUtils.isEmpty(r.getMsg()))
                                    App.getInstance().showToast(r.getMsg());
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Resets the load state to STATE_NONE so load-more can fire again, and
                        // releases the refresh header as onNext does.
                        pageHolders.get(position).contestAdapter.setLoadState(LoadMoreAdapter.STATE_NONE);
                        refreshLayout.refreshComplete();
                    }
                });
    }

    public static void start(Context context) {
        // Starts this screen from the given context with no extras.
        context.startActivity(new Intent(context, ContestListActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(ContestRefreshEvent event) {
        // Delivered on the main thread; reloads page 1 of the selected tab when its index falls
        // inside the holder list.
        if (currentPage >= 0 && currentPage < pageHolders.size()) {
            loadCategory(1, currentPage);
        }
    }
}
