/*
 * Drives the right-hand filter drawer of the live-course tab: three pages of label filters, one
 * per course type, shown in a tab pager with a line indicator. The constructor wires the drawer
 * and buttons, then requests the label tree from the server. On success that tree becomes three
 * lists of filter groups, and only then are the pages and indicator built. While the user edits,
 * each selection change refreshes the reset and confirm buttons. Confirm turns the current page's
 * selected options into a comma-joined id string, pushes it to the fragment's matching course
 * pages, reloads them, clears the other two lists and logs an analytics event.
 */
package app.live.ui.filter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.live.TabLiveFragment;
import com.melrato.app.activity.live.live_filter.FilterPageHolder;
import com.melrato.app.activity.live.live_filter.LiveFilterAdapter;
import com.melrato.app.activity.live.live_filter.LiveFilterAdapter.FilterGroup;
import com.melrato.app.activity.live.live_filter.LiveFilterAdapter.FilterOption;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.class_label.LiveClassLabelResponse;
import com.melrato.app.bean.class_label.LiveLabel;
import com.melrato.app.bean.class_label.LiveLabelGroup;
import com.melrato.app.bean.class_label.LiveLabelSubGroup;
import com.melrato.app.widget.ZXIndicatorTitleView;
import com.melrato.app.widget.ZhixinViewPager;
import com.melrato.app.widget.button.StateButton;

import app.api.LiveApi;
import app.net.error.RxSchedulers;
import app.live.ui.LiveFilterTarget;
import app.network.ApiClient;
import app.subject.SubjectRepository;
import app.util.AnalyticsTracker;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.ThemeColorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 直播课-筛选抽屉
 */
public class LiveFilterDrawer {

    /**
     * Held weakly so the drawer does not keep the fragment alive; every use calls get() again
     * rather than caching the fragment.
     */
    public WeakReference<TabLiveFragment> fragmentRef;
    public DrawerLayout drawerLayout;
    /**
     * Read on setup and on every close; while false the drawer is forced back to locked-closed, so
     * it can only be opened through openDrawer, never by an edge swipe.
     */
    public boolean drawerUnlocked = false;
    /**
     * Set by the drawer listener on open and close; the touch listener checks it before closing
     * the drawer on a tap.
     */
    public boolean drawerOpened;
    /**
     * Last DrawerLayout drag state; 0 is STATE_IDLE, which the touch listener requires so a tap
     * mid-slide does not close the drawer.
     */
    public int drawerState;
    /** TabPager **/
    public ZhixinViewPager viewPager;
    public MagicIndicator magicIndicator;
    /**
     * Filled with exactly three holders in setupPagerAndIndicator, one per tab title; the pager
     * adapter and the button handlers index this list by page position, so it must stay the same
     * length as tabTitles.
     */
    public List<FilterPageHolder> pageHolders = new ArrayList<>();
    /**
     * Stays null until the label request succeeds; openDrawer returns early while it is null, so
     * the drawer cannot open before the pages exist.
     */
    public FilterPagerAdapter pagerAdapter;
    /** Page title **/
    public String[] tabTitles = new String[]{"系统课", "专题课", "讲座"};

    /** ViewPager 色值 **/
    public int selectedColor, unselectedColor;
    /** 操作 **/
    public StateButton resetButton;
    public StateButton confirmButton;
    /**
     * Set to true by the first selection change and never cleared anywhere in this class;
     * updateButtons keeps confirm disabled until it is true.
     */
    public boolean dirty = false;
    /**
     * The three lists below hold the stored filter state for the system, topic and lecture pages
     * in that order. updateButtons, the confirm handler and applyFilter reassign them from the
     * page adapters.
     */
    public List<LiveFilterAdapter.FilterGroup> systemCourseGroups = new ArrayList<>();
    public List<LiveFilterAdapter.FilterGroup> topicCourseGroups = new ArrayList<>();
    public List<LiveFilterAdapter.FilterGroup> freeCourseGroups = new ArrayList<>();

    /**
     * 构造
     * @param fragment fragment
     * @param view 根View容器
     */
    public LiveFilterDrawer(TabLiveFragment fragment, View view, DrawerLayout drawerLayout) {
        // drawerLayout must be assigned before setupDrawer, which locks it and attaches listeners
        // to it.
        this.fragmentRef = new WeakReference<>(fragment);
        this.drawerLayout = drawerLayout;
        setupDrawer();
        // The tab pager is set so its pages do not scroll by swiping, and it uses a short 100 ms
        // switch; page changes come from title clicks and openDrawer.
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        viewPager.setScrollDuration(100);
        // Three pages with an offscreen limit of 3 keeps every page attached, so switching tabs
        // does not destroy a page's view.
        viewPager.setOffscreenPageLimit(3);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        resetButton = view.findViewById(R.id.btn_reset);
        // Both actions start disabled; updateButtons is the only place they are enabled again,
        // after a selection change.
        resetButton.setEnabled(false);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setEnabled(false);
        resetButton.setOnClickListener(actionClickListener);
        confirmButton.setOnClickListener(actionClickListener);

        // Colors are resolved from theme attributes with color-resource fallbacks before
        // loadLabels runs, because the indicator built after loading reads selectedColor.
        selectedColor = ThemeColorUtil.resolveColor(view.getContext(), R.attr.brandColorGreen,
                R.color.brandColorGreen);
        unselectedColor = ThemeColorUtil.resolveColor(view.getContext(), R.attr.textColorThird,
                R.color.textColorThird);
        //从后台获取标签数据
        loadLabels();
    }

    /**
     * 设置抽屉
     */
    private void setupDrawer() {
        // Locks the drawer closed at startup unless drawerUnlocked was set, and installs the
        // listeners that track open and drag state.
        if (!drawerUnlocked) {
            //DrawerLayout.LOCK_MODE_LOCKED_CLOSED 上锁
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
                // The order matters here. The drawer is first unlocked because there is more than
                // one tab, then relocked when drawerUnlocked is false, so with the default false
                // the net result after every close is locked-closed. With three tabs the first
                // branch always runs.
                if (getTabCount() > 1) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                if (!drawerUnlocked) {
                    //LOCK_MODE_LOCKED_CLOSED 上锁
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Records the drag state so the touch listener can tell a settled drawer from one
                // still moving.
                drawerState = newState;
            }
        });

        //抽屉打开且静止时，点击空白处关闭抽屉
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the drawer on a finger-up anywhere on the layout, but only when it is
                // fully open and idle.
                if ((event.getAction() == MotionEvent.ACTION_UP) && drawerOpened
                        && (drawerState == 0)) {
                    drawerLayout.closeDrawers();
                }
                // Returning false leaves the event unconsumed, so normal touch handling inside the
                // layout still runs after this check.
                return false;
            }
        });
    }

    /**
     * 设置Page
     */
    private void setupPagerAndIndicator() {
        // Runs only from the successful label response, so the three pages are created once data
        // exists. Each holder is bound to its stored list later by the pager adapter's
        // instantiateItem.
        pageHolders.add(new FilterPageHolder(fragmentRef.get().getContext()));
        pageHolders.add(new FilterPageHolder(fragmentRef.get().getContext()));
        pageHolders.add(new FilterPageHolder(fragmentRef.get().getContext()));
        // The change listener makes every page switch call updateButtons, so button state always
        // reflects the page now shown.
        pagerAdapter = new FilterPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        CommonNavigator navigator = new CommonNavigator(fragmentRef.get().getContext());
        // Adjust mode spreads the titles evenly across the indicator width; the pivot only affects
        // scrolling when titles overflow.
        navigator.setScrollPivotX(0.25f);
        //自动适应长度 并且均匀分布
        navigator.setAdjustMode(true);
        // The title count comes from tabTitles, the same source as the pager's count, so titles
        // and pages stay aligned.
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ZXIndicatorTitleView titleView = new ZXIndicatorTitleView(context);
                titleView.setText(tabTitles[index]);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title is the way to change pages, since swiping is turned off
                        // on this pager.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 16dp width set below rather than
                // the title's width, in the selected brand color.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                //设置指示器的半径
                indicator.setRoundRadius(DensityUtils.dp(2f));
                indicator.setYOffset(UIUtil.dip2px(context, 0));
                indicator.setColors(selectedColor);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(DensityUtils.dp(16f));
                return indicator;
            }
        });

        magicIndicator.setNavigator(navigator);
        // Binding forwards the pager's scroll and selection events to the indicator so the
        // underline follows the current page.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * 加载系统课、专题课、免费课标签数据
     */
    private void loadLabels() {
        // The request is bound to the fragment lifecycle and run through the shared schedulers.
        // Nothing is built unless the response code is 1, and on error only the base subscriber's
        // handling runs, so the drawer stays unopenable.
        ApiClient.getRetrofit().create(LiveApi.class).getLiveLabels()
                .compose(fragmentRef.get().bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveClassLabelResponse>(fragmentRef.get().getContext()) {
                    @Override
                    public void onNext(LiveClassLabelResponse response) {
                        super.onNext(response);
                        // Only a response code of 1 is treated as success; any other code leaves
                        // all three lists empty and the pager unset.
                        if (response.getCode() == 1) {
                            for (LiveLabelGroup group : response.getLiveLabel()) {
                                // One FilterGroup per subgroup is created up front, but it is
                                // stored only if one of the module-name branches below matches;
                                // otherwise it is dropped.
                                for (LiveLabelSubGroup subGroup : group.getChildren()) {
                                    FilterGroup filterGroup = new FilterGroup();
                                    List<FilterOption> options = new ArrayList<>();
                                    // System-course subgroups become groups except the one named
                                    // "知识点". Each label in them becomes an option whose children
                                    // are its knowledge labels, giving a two-level option tree.
                                    if ("系统课".equals(group.getModule_name()) && !"知识点".equals(subGroup.getModule_name())) {
                                        for (LiveLabel label : subGroup.getChildren()) {
                                            FilterOption systemOption = new FilterOption();
                                            systemOption.label = label.getLabel_name();
                                            // Label ids are stored as strings because getIdsString
                                            // later joins the option values with commas.
                                            systemOption.value = label.getLabel_id() + "";
                                            List<FilterOption> systemOptions = new ArrayList<>();
                                            for (LiveLabel _label : label.getKnowledge_labels()) {
                                                FilterOption _systemOption = new FilterOption();
                                                _systemOption.label = _label.getLabel_name();
                                                _systemOption.value = _label.getLabel_id() + "";
                                                systemOptions.add(_systemOption);
                                            }
                                            systemOption.children = systemOptions;
                                            options.add(systemOption);
                                        }
                                        filterGroup.title = subGroup.getModule_name();
                                        filterGroup.options = options;
                                        systemCourseGroups.add(filterGroup);
                                    }
                                    // Topic-course subgroups become flat groups: one option per
                                    // label, no children.
                                    if ("专题课".equals(group.getModule_name())) {
                                        for (LiveLabel label : subGroup.getChildren()) {
                                            FilterOption topicOption = new FilterOption();
                                            topicOption.label = label.getLabel_name();
                                            topicOption.value = label.getLabel_id() + "";
                                            options.add(topicOption);
                                        }
                                        filterGroup.title = subGroup.getModule_name();
                                        filterGroup.options = options;
                                        topicCourseGroups.add(filterGroup);
                                    }
                                    if ("免费课".equals(group.getModule_name())) {
                                        // Under the free course module, only a subgroup named
                                        // "讲座内容" that has at least one label is kept; its labels
                                        // become flat options.
                                        if ("讲座内容".equals(subGroup.getModule_name()) && subGroup.getChildren().size() > 0) {
                                            for (LiveLabel label : subGroup.getChildren()) {
                                                FilterOption freeOption = new FilterOption();
                                                freeOption.label = label.getLabel_name();
                                                freeOption.value = label.getLabel_id() + "";
                                                options.add(freeOption);
                                            }
                                            filterGroup.title = subGroup.getModule_name();
                                            filterGroup.options = options;
                                            freeCourseGroups.add(filterGroup);
                                        }
                                    }
                                }
                            }

                            /**
                             * 免费课-讲座的“课程状态”筛选：未开始、往期
                             */
                            FilterGroup courseStateFilterGroup = new FilterGroup();
                            // Stands in for the lecture-content group when the response contained
                            // none; it is added back below only if its options are non-null.
                            FilterGroup freeCourseGroup = new FilterGroup();
                            // Only the first collected free-course group survives. The list is
                            // then cleared so the course-state group can be placed first.
                            if (freeCourseGroups.size() > 0) {
                                freeCourseGroup = freeCourseGroups.get(0);
                                freeCourseGroups.clear();
                            }
                            List<FilterOption> courseStateFilterOptions = new ArrayList<>();
                            String[] courseStates = new String[]{"未开始讲座", "往期讲座"};
                            for (int i = 0; i < courseStates.length; i++) {
                                FilterOption courseStateFilterOption = new FilterOption();
                                courseStateFilterOption.label = courseStates[i];
                                //0时，未开始；1时，往期
                                courseStateFilterOption.value = "1000" + (i + 1);
                                courseStateFilterOptions.add(courseStateFilterOption);
                            }
                            //课程状态
                            courseStateFilterGroup.title = "课程状态";
                            courseStateFilterGroup.options = courseStateFilterOptions;
                            // The resulting lecture page order is the course-state group first,
                            // then the lecture-content group. With one "讲座内容" subgroup the list
                            // becomes [课程状态, 讲座内容].
                            freeCourseGroups.add(courseStateFilterGroup);

                            //讲座内容
                            if (freeCourseGroup.options != null) {
                                freeCourseGroups.add(freeCourseGroup);
                            }

                            // Built only after all three lists are filled, so each page's adapter
                            // gets final data on its first instantiateItem.
                            setupPagerAndIndicator();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Handles both action buttons. Confirm reads the current page, pushes its selection to the
     * fragment's course pages and closes the drawer. Reset clears the current page only.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_confirm:
                    List<LiveFilterAdapter.FilterGroup> groups;
                    // The drawer's page index 0, 1, 2 selects system, topic or lecture state
                    // respectively.
                    int currentItem = viewPager.getCurrentItem();
                    groups = new ArrayList<>();
                    if (currentItem == 0) {
                        // The adapter's groups hold the user's live selections, so they replace
                        // the stored list before ids are collected.
                        groups = pageHolders.get(currentItem).adapter.getGroups();
                        systemCourseGroups = groups;
                        SelectedData selectedData = new SelectedData(systemCourseGroups);
                        String selectedIds = selectedData.getIdsString();
                        for (LiveFilterTarget page : fragmentRef.get().systemPages) {
                            if (page != null) {
                                // Each fragment page gets the ids only when its course type
                                // matches this tab, and all others get an empty string. Every
                                // non-null page is then reloaded, so pages of other types drop
                                // their previous filter.
                                page.setSelectedIds("系统课".equals(page.getCourseType()) ? selectedIds : "");
                                page.reload();
                            }
                        }
                        // Switches the fragment's own pager to the same index, so the user lands
                        // on the filtered course type.
                        fragmentRef.get().viewPager.setCurrentItem(0);
                        // Clears the other two types' selections so only one course type carries a
                        // filter at a time. This matches the empty ids just sent to those pages.
                        clearSelections(topicCourseGroups);
                        clearSelections(freeCourseGroups);

                        // The analytics payload has the current subject name, the trimmed group
                        // titles and option labels of the selection, and a fixed course-type
                        // string.
                        HashMap<String, Object> maptype1 = new HashMap<>();
                        maptype1.put("学科", SubjectRepository.getCurrentSubject().getName());
                        maptype1.put("标签分类", selectedData.getLabelCategories());
                        maptype1.put("标签名称", selectedData.getLabelNames());
                        maptype1.put("课程类型","系统课");
                        AnalyticsTracker.instance.trackEvent(App.getInstance(), "直播课_课程筛选_点击",maptype1);
                    } else if (currentItem == 1) {
                        groups = pageHolders.get(currentItem).adapter.getGroups();
                        topicCourseGroups = groups;
                        SelectedData selectedData1 = new SelectedData(topicCourseGroups);
                        String selectedIds1 = selectedData1.getIdsString();
                        for (LiveFilterTarget page : fragmentRef.get().systemPages) {
                            if (page != null) {
                                page.setSelectedIds("专题课".equals(page.getCourseType()) ? selectedIds1 : "");
                                page.reload();
                            }
                        }
                        fragmentRef.get().viewPager.setCurrentItem(1);
                        clearSelections(systemCourseGroups);
                        clearSelections(freeCourseGroups);

                        HashMap<String, Object> maptype2 = new HashMap<>();
                        maptype2.put("学科", SubjectRepository.getCurrentSubject().getName());
                        maptype2.put("标签分类", selectedData1.getLabelCategories());
                        maptype2.put("标签名称", selectedData1.getLabelNames());
                        maptype2.put("课程类型","专题课");
                        AnalyticsTracker.instance.trackEvent(App.getInstance(), "直播课_课程筛选_点击",maptype2);
                    } else if (currentItem == 2) {
                        groups = pageHolders.get(currentItem).adapter.getGroups();
                        freeCourseGroups = groups;
                        SelectedData selectedData2 = new SelectedData(freeCourseGroups);
                        String selectedIds2 = selectedData2.getIdsString();
                        for (LiveFilterTarget page : fragmentRef.get().systemPages) {
                            if (page != null) {
                                // The third tab is titled "讲座", but the course type matched on the
                                // fragment's pages is "免费课".
                                page.setSelectedIds("免费课".equals(page.getCourseType()) ? selectedIds2 : "");
                                page.reload();
                            }
                        }
                        fragmentRef.get().viewPager.setCurrentItem(2);
                        clearSelections(systemCourseGroups);
                        clearSelections(topicCourseGroups);

                        HashMap<String, Object> maptype3 = new HashMap<>();
                        maptype3.put("学科", SubjectRepository.getCurrentSubject().getName());
                        maptype3.put("标签分类", selectedData2.getLabelCategories());
                        maptype3.put("标签名称", selectedData2.getLabelNames());
                        maptype3.put("课程类型","免费课");
                        AnalyticsTracker.instance.trackEvent(App.getInstance(), "直播课_课程筛选_点击",maptype3);
                    }
                    // Closes the drawer for every page index, including any value outside 0 to 2,
                    // which applies nothing.
                    drawerLayout.closeDrawers();
                    break;

                case R.id.btn_reset:
                    // Reset clears the current page only and does not reload the fragment's pages;
                    // the cleared state reaches them only on the next confirm.
                    applyFilter(viewPager.getCurrentItem());
                    break;
            }

        }
    };

    /**
     * =================================================================================================
     * | 事件、数据 相关                                                                                               |
     * =================================================================================================
     */

    public LiveFilterAdapter.FilterListener selectionListener = new LiveFilterAdapter.FilterListener() {
        @Override
        public void onFilterChanged() {
            // Any option toggle marks the drawer dirty and recomputes the buttons for the visible
            // page.
            dirty = true;
            updateButtons(viewPager.getCurrentItem());
        }
    };

    /**
     * Clears every selection flag in the stored list for the given page, hands that list back to
     * the page's adapter and refreshes the buttons. An index outside 0 to 2 leaves groups null and
     * gives the adapter a null list.
     */
    private void applyFilter(int index) {
        List<LiveFilterAdapter.FilterGroup> groups = null;
        if (index == 0) {
            groups = systemCourseGroups;
        } else if (index == 1) {
            groups = topicCourseGroups;
        } else if (index == 2) {
            groups = freeCourseGroups;
        }
        clearSelections(groups);
        pageHolders.get(index).adapter.setGroups(groups);
        updateButtons(index);
    }

    /**
     * Recomputes button state from the given page's adapter. It also syncs the stored list for
     * that page from the adapter, so the stored lists track in-progress edits, not just confirmed
     * ones.
     */
    private void updateButtons(int pagePos) {
        String selectedIds = "";
        if (pagePos == 0) {
            systemCourseGroups = pageHolders.get(pagePos).adapter.getGroups();
            SelectedData selectedData = new SelectedData(systemCourseGroups);
            selectedIds = selectedData.getIdsString();
        } else if (pagePos == 1) {
            topicCourseGroups = pageHolders.get(pagePos).adapter.getGroups();
            SelectedData selectedData1 = new SelectedData(topicCourseGroups);
            selectedIds = selectedData1.getIdsString();
        } else if (pagePos == 2) {
            freeCourseGroups = pageHolders.get(pagePos).adapter.getGroups();
            SelectedData selectedData2 = new SelectedData(freeCourseGroups);
            selectedIds = selectedData2.getIdsString();
        }

        // Three cases: before any change, only confirm is disabled and reset keeps its state.
        // After a change with nothing selected, confirm is on and reset off. With any selection,
        // both are on. Confirm stays enabled on an empty selection so the user can apply "no
        // filter".
        if (!dirty) {
            confirmButton.setEnabled(false);
        } else if (TextUtils.isEmpty(selectedIds)) {
            resetButton.setEnabled(false);
            confirmButton.setEnabled(true);
        } else {
            resetButton.setEnabled(true);
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Clears selection flags on the top-level options of each group only; children are not
     * visited. A null list or a group with null options is skipped.
     */
    private void clearSelections(List<LiveFilterAdapter.FilterGroup> groups) {
        if (groups != null) {
            for (LiveFilterAdapter.FilterGroup group : groups) {
                if (group.options != null) {
                    for (LiveFilterAdapter.FilterOption option : group.options) {
                        option.selected = false;
                    }
                }
            }
        }
    }

    /**
     * Opens the drawer on the page matching the fragment's current course tab. It does nothing
     * until labels have loaded.
     */
    public void openDrawer() {
        if (pagerAdapter == null) {
            return;
        }
        int position = 0;
        // Falls back to page 0 if the fragment has been collected or its pager is not set yet.
        int currentItem =
                (null == fragmentRef.get() || null == fragmentRef.get().viewPager) ? 0
                        : fragmentRef.get().viewPager.getCurrentItem();
        // Indices 0, 1 and 2 map to themselves; any other value leaves position at 0.
        switch (currentItem) {
            case 0:
                position = 0;
                break;
            case 1:
                position = 1;
                break;
            case 2:
                position = 2;
                break;
        }
        // Jumps without animation, so the drawer opens already on the right page.
        viewPager.setCurrentItem(position, false);
        // Because getItemPosition returns POSITION_NONE, this call rebuilds every page and rebinds
        // each adapter to its stored list.
        pagerAdapter.notifyDataSetChanged();
        // Must unlock first, since the drawer is kept locked-closed and openDrawer would otherwise
        // be blocked by the lock.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Always 3 here, the length of tabTitles; onDrawerClosed uses it to decide whether to unlock.
     */
    public int getTabCount() {
        return tabTitles.length;
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting a page recomputes buttons from that page's own selections, for example
            // reset turns off when moving to a page with nothing selected.
            updateButtons(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Snapshot of the selected top-level options in a list of groups, plus comma-joined group
     * titles and labels for analytics. Children of options are not scanned.
     */
    public static class SelectedData {
        public List<LiveFilterAdapter.FilterOption> items = new ArrayList<>();
        public String labelCategories = "";
        public String labelNames = "";

        /**
         * Walks groups in order and options in order. Each selected option adds its group's title
         * once, so titles repeat. For example, group A with x and y selected and group B with z
         * selected gives categories "A,A,B," and names "x,y,z," before trimming.
         */
        public SelectedData(List<LiveFilterAdapter.FilterGroup> groups) {
            for (LiveFilterAdapter.FilterGroup group : groups) {
                if (group.options != null) {
                    for (LiveFilterAdapter.FilterOption option : group.options) {
                        if (option.selected) {
                            items.add(option);
                            labelCategories += group.title + ",";
                            labelNames += option.label + ",";
                        }
                    }
                }
            }
        }

        /**
         * Joins the selected option values with commas and cuts the trailing one. Selected values
         * "3" and "7" give "3,7"; with nothing selected the result is "", which updateButtons
         * treats as no selection.
         */
        public String getIdsString() {
            StringBuilder builder = new StringBuilder();
            for (LiveFilterAdapter.FilterOption option : items) {
                builder.append(option.value + ",");
            }
            String ids = builder.toString();
            if (!TextUtils.isEmpty(ids)) {
                ids = ids.substring(0, ids.length() - 1);
            }
            Logger2.log("SelectedData", "getIdsString --> " + ids);
            return ids;
        }


        /**
         * Trims the trailing comma in place. Later calls find no trailing comma and return the
         * same value; nothing selected returns "".
         */
        public String getLabelCategories() {
            if (labelCategories.endsWith(",")) {
                labelCategories = labelCategories.substring(0, labelCategories.length() - 1);
            }
            Logger2.log("SelectedData", "getLabelCategories --> " + labelCategories);
            return labelCategories;
        }

        /**
         * Same in-place trimming as getLabelCategories, applied to the option labels.
         */
        public String getLabelNames() {
            if (labelNames.endsWith(",")) {
                labelNames = labelNames.substring(0, labelNames.length() - 1);
            }
            Logger2.log("SelectedData", "getLabelNames --> " + labelNames);
            return labelNames;
        }

    }


    /**
     * Serves the three pre-built page holders instead of creating views. It uses tabTitles for the
     * count, so the holders list must have at least that many entries.
     */
    public class FilterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiation re-attaches the selection listener and rebinds the holder's
            // adapter to the stored list for its position. This is how notifyDataSetChanged
            // refreshes page contents.
            FilterPageHolder pageHolder = pageHolders.get(position);
            pageHolder.setOnFilterListener(selectionListener);
            if (position == 0) {
                pageHolder.adapter.setGroups(systemCourseGroups);
            } else if (position == 1) {
                pageHolder.adapter.setGroups(topicCourseGroups);
            } else {
                // Any position other than 0 or 1 is treated as the lecture page.
                pageHolder.adapter.setGroups(freeCourseGroups);
            }
            // The holder's own view is both added and returned as the page key, which
            // isViewFromObject checks by identity.
            container.addView(pageHolder.getView());
            return pageHolder.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
            // re-instantiates all of them rather than keeping the old bindings.
            return POSITION_NONE;
        }
    }

}
