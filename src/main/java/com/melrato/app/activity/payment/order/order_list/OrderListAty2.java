/*
 * Shows the user's orders in three swipeable tabs, each a PageFragment that pages orders from
 * OrderApi using its tab index as the state filter. The activity and its pages talk through
 * OrderListActionListener. Each successful page load reports unpaid and paid counts back so the
 * tab titles are rewritten, and an item action sends an order to CartApi and then hides that row's
 * footer. The pageFragments array, filled by OrderPagerAdapter, is how the activity reaches the
 * adapter of the visible tab when a pay-success local broadcast or an activity result brings back
 * a changed order. One progress dialog covers each activity-level request and is dismissed on both
 * success and error.
 */
package com.melrato.app.activity.payment.order.order_list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.api.CartApi;
import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.order.list.OrderListActionListener;
import app.util.DensityUtils;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.order.Order3;
import com.melrato.app.bean.order.OrderDetailResponse;
import com.melrato.app.bean.order.OrderListResponse3;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.ZXIndicatorTitleView;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class OrderListAty2 extends BaseActivity implements OrderListActionListener {

    /**
     * Created lazily by setLoading on the first show, so it stays null until a request has
     * started.
     */
    public ZXProgressFragDialog progressDialog;
    public RefreshLayout refreshLayout;
    public ViewPager viewPager;
    /**
     * Indexed by tab position and filled only by OrderPagerAdapter, so an entry is null until the
     * pager has created or restored that page.
     */
    public PageFragment[] pageFragments;

    public MagicIndicator magicIndicator;

    /**
     * The array reference is final but its entries are not: onSelectionChanged overwrites indexes
     * 1 and 2 with counts appended, and both the navigator and getPageTitle read the current
     * entries.
     */
    public final String[] tabTitles = new String[]{"全部", "待支付", "已支付"};

    // Reloads a just-paid order so the visible page shows its new state
    public BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an order number, or with an empty one, is ignored, so no request
            // is made.
            String orderNo = intent.getStringExtra("order_no");
            if (!TextUtils.isEmpty(orderNo)) {
                fetchOrder(orderNo);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list2);
        initViews();
        // Registered after initViews so that viewPager and pageFragments exist before any
        // broadcast can reach fetchOrder; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, new IntentFilter("com.melrato.app.orderlist.paysuccess"));
    }

    /**
     * A hide request before any show does nothing, because the dialog is only created when show is
     * true.
     */
    private void setLoading(boolean show) {
        if (show || progressDialog != null) {
            if (progressDialog == null) {
                progressDialog = new ZXProgressFragDialog();
            }

            if (show) {
                progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
            } else {
                progressDialog.dismiss();
            }
        }
    }

    private void initViews () {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        viewPager = findViewById(R.id.viewpager);
        // A limit of 4 is more than the three tabs need, so every page stays instantiated and
        // pageFragments keeps a live adapter for each tab.
        viewPager.setOffscreenPageLimit(4);

        // Sized to the tab count before the adapter is set, because the adapter writes into this
        // array as soon as the pager asks it for pages.
        pageFragments = new PageFragment[tabTitles.length];
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));

        magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator navigator = new CommonNavigator(this);
        // With adjust mode off, the titles keep their natural widths and scroll instead of being
        // stretched to fill the bar; the pivot sets where the selected title is scrolled to.
        navigator.setScrollPivotX(0.25f);
        navigator.setAdjustMode(false);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ZXIndicatorTitleView clipPagerTitleView = new ZXIndicatorTitleView(context);
                clipPagerTitleView.setText(tabTitles[index]);

                clipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                clipPagerTitleView.setPadding(DensityUtils.dp(16f), 0, DensityUtils.dp(16f), 0);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 16dp width set below, not at the
                // width of the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(DensityUtils.dp(16f));
                indicator.setRoundRadius(DensityUtils.dp(2f));
                indicator.setYOffset(DensityUtils.dp(0f));
                indicator.setColors(Color.parseColor("#00C7BF"));
                indicator.setLineHeight(DensityUtils.dp(3f));
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Binding keeps the indicator's selection and scroll in step with swipes on the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableHeaderTranslationContent(false);
    }

    @Override
    public void onDestroy() {
        // Unregistering the receiver that onCreate registered ensures no broadcast reaches
        // fetchOrder after the views are gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK is handled; the returned order replaces the
        // matching entry in the adapter of the tab that is visible now, not necessarily the tab
        // that opened the screen.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Order3 order = (Order3) data.getSerializableExtra("order");
            if (order == null) return;
            int position = viewPager.getCurrentItem();
            pageFragments[position].adapter.updateOrder(order);
            pageFragments[position].adapter.notifyDataSetChanged();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OrderListAty2.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen in the task and
        // closes the activities above it, instead of stacking a second list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Reloads one order by number and hands it to the visible page's adapter, so other tabs that
     * also list it keep their old copy until they refresh.
     */
    private void fetchOrder(String orderNo) {
        setLoading(true);
        // bindLifecycle ties the request to this activity, and applyIoMain runs it off the main
        // thread while delivering the result on the main thread, where the views and dialog are
        // touched.
        ApiClient.getPassportRetrofit().create(OrderApi.class).getOrderDetail(orderNo)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applyIoMain())
                .subscribe(new ZXSubscriber<OrderDetailResponse>(){
                    @Override
                    public void onNext(OrderDetailResponse response) {
                        super.onNext(response);
                        // The dialog is hidden before any check, so it also closes when the
                        // response is null or reports a failure.
                        setLoading(false);
                        if (response == null) {
                            return;
                        }
                        // A code of 1 means success; any other code shows the server message as a
                        // toast.
                        if (response.getCode() == 1) {
                            if (response.data!=null){
                                int position = viewPager.getCurrentItem();
                                pageFragments[position].adapter.updateOrder(response.data);
                                pageFragments[position].adapter.notifyDataSetChanged();
                            }
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only the dialog is closed here; any further error handling is left to
                        // the ZXSubscriber base.
                        setLoading(false);
                    }
                });
    }

    @Override
    public void onSelectionChanged(int unPayCount, int payedCount) {
        // Called after each successful page load. For example, counts of 3 and 5 turn the second
        // and third titles into their labels with "(3)" and "(5)" appended, whichever tab reported
        // them.
        tabTitles[1] = "待支付(" + unPayCount + ")";
        tabTitles[2] = "已支付(" + payedCount + ")";
        // Rebuilding the navigator makes it call getTitleView again, which reads the updated
        // entries of tabTitles.
        magicIndicator.getNavigator().notifyDataSetChanged();
    }

    @Override
    public void onItemAction(String orderNo, final OrderListAdapter adapter, final int position) {
        setLoading(true);
        // This call goes through getRetrofit, not the getPassportRetrofit used for order requests.
        ApiClient.getRetrofit().create(CartApi.class)
                .addCartGoodsIds(orderNo)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applyIoMain())
                .subscribe(new ZXSubscriber<ApiResponse>(){
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        setLoading(false);
                        if (response.getCode() == 1) {
                            App.getInstance().showToast("已加入购课单");
                            // The footer is hidden only when the server returns code 1; on a
                            // failure the row keeps its action so the user can try again.
                            adapter.markFooterHidden(position);
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setLoading(false);
                    }
                });
    }

    /**
     * One tab of the order list. It holds its own adapter, paging position and once-a-second
     * timer, and reports counts and item actions to the activity through bridge.
     */
    public static class PageFragment extends BaseFragment {

        public RecyclerView recyclerView;
        public OrderListAdapter adapter;
        public SmartRefreshLayout refreshLayout;
        public View emptyView;
        /**
         * The last page that loaded successfully; a load-more asks for the page after it, and a
         * refresh resets it to 1.
         */
        public int pageNo = 1;
        /**
         * The order state filter sent with every request; newInstance receives the tab position,
         * so it is 0, 1 or 2.
         */
        public int state;
        public OrderListActionListener bridge;

        public Subscription timerSubscription;

        public static PageFragment newInstance (int state) {
            PageFragment pageFragment = new PageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("state", state);
            pageFragment.setArguments(bundle);
            return pageFragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Attaching to any activity that does not implement the listener fails at once with a
            // RuntimeException, so bridge is never null once the fragment is attached.
            if (activity instanceof OrderListActionListener) {
                bridge = (OrderListActionListener) activity;
            } else {
                throw new RuntimeException(activity.getClass().getName() + " is not implements FragBridge !");
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The state is read back from arguments rather than a constructor, so a fragment that
            // the system recreates keeps its filter.
            state = getArguments().getInt("state", 0);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.page_item_order_list, container, false);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setEnableAutoLoadMore(true);
            refreshLayout.setEnableOverScrollDrag(true);
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // pageNo only moves forward when a load succeeds. For example, at page 2 a
                    // failed request for page 3 leaves pageNo at 2, so the next pull asks for page
                    // 3 again.
                    loadOrders(pageNo + 1, state);
                }
            });
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    loadOrders(1, state);
                }
            });
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new NoAlphaItemAnimator());
            // The fragment passes itself to the adapter; the adapter keeps its rows until
            // loadOrders clears them on a first-page load.
            adapter = new OrderListAdapter(this);
            recyclerView.setAdapter(adapter);
            emptyView = view.findViewById(R.id.empty_view);
            return view;
        }

        /**
         * Loads one page of 20 orders with the given state. A page of 1 replaces the list and a
         * higher page appends to it.
         */
        private void loadOrders(final int page, int state) {
            ApiClient.getPassportRetrofit().create(OrderApi.class).listPagedOrders(page, 20, state)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applyIoMain())
                    .subscribe(new ZXSubscriber<OrderListResponse3>(){
                        @Override
                        public void onNext(OrderListResponse3 orderListResponse3) {
                            super.onNext(orderListResponse3);
                            // The spinner is stopped before the code is checked, so it also ends
                            // when the server reports a failure.
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            if (orderListResponse3.getCode() == 1) {
                                // A success code with no data shows the server message and leaves
                                // the list, pageNo and counts unchanged.
                                if (orderListResponse3.data == null) {
                                    App.getInstance().showToast(orderListResponse3.getMsg());
                                    return;
                                }
                                // Every successful page, including a load-more, pushes the latest
                                // counts to the activity so the tab titles stay current.
                                bridge.onSelectionChanged(orderListResponse3.data.orders_unpaid, orderListResponse3.data.orders_charged);
                                pageNo = page;
                                // Whether the page is empty is only decided on a first-page load;
                                // a later page that comes back empty does not show the empty view.
                                if (pageNo == 1) {
                                    adapter.clear();
                                    if (orderListResponse3.data.orders == null || orderListResponse3.data.orders.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                                // A null order list is treated as empty, so the adapter never
                                // receives null.
                                adapter.addOrders(orderListResponse3.data.orders == null ? Collections.<Order3>emptyList() : orderListResponse3.data.orders);
                                adapter.notifyDataSetChanged();
                                // The last page was reached, so stop offering more
                                if (pageNo == orderListResponse3.data.total) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            } else {
                                App.getInstance().showToast(orderListResponse3.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Both branches end the spinner that matches the request, so a failed
                            // refresh or load-more does not leave the layout stuck in its loading
                            // state.
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }
                    });
        }

        @Override
        public void onResume() {
            super.onResume();
            // The timer starts on every resume; the guard in startTimer stops a second
            // subscription from running alongside a live one.
            startTimer();
        }

        // Ticks once a second so the adapter can update its time-dependent items
        private void startTimer() {
            // A new interval is only created when none exists or the last one has ended, for
            // example after the lifecycle binding has unsubscribed it.
            if (timerSubscription == null || timerSubscription.isUnsubscribed()) {
                timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
                        .compose(bindLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Long>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                if (timerSubscription.isUnsubscribed()) {

                                }
                            }

                            @Override
                            public void onNext(Long aLong) {
                                // A tick can come before onCreateView has built the adapter, so a
                                // null adapter skips that tick.
                                if (adapter!=null){
                                    adapter.notifyUnpaidFooters();
                                }
                            }
                        });
            }
        }

        @Override
        public void onReload() {
            // autoRefresh plays the pull-down animation and fires the refresh listener, which
            // loads page 1 again.
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Keeps pageFragments in step with the fragments that the pager is actually showing.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only called when the FragmentManager has no fragment for this position yet; the tab
            // position becomes the state filter.
            pageFragments[position] = PageFragment.newInstance(position);
            return pageFragments[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // When the system restores saved fragments, the super call returns them without
            // calling getItem, so recording the result here keeps pageFragments filled after
            // recreation.
            PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
            pageFragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the live array, so the titles include any counts added by onSelectionChanged.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
