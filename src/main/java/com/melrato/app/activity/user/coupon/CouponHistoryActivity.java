/*
 * Shows the user's redemption history in a pull-to-refresh list. initViews sets up the title bar,
 * the empty-state view, the list and the refresh handler. onCreate and onRefreshBegin both call
 * loadHistory, which fetches the records, sorts them newest first and hands them to the adapter.
 * Every reply or error ends the refresh animation.
 */
package com.melrato.app.activity.user.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.coupon.CouponHistoryAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.coupon.CouponHistory;
import com.melrato.app.bean.coupon.CouponHistoryResponse;
import com.melrato.app.widget.TitleBar;

import app.api.CouponApi;
import app.network.ApiClient;
import app.net.error.RxSchedulers;
import app.view.chat.EmptyView;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Collections;
import java.util.Comparator;

/**
 * <P>Description 兑换记录的Aty</p>
 */
public class CouponHistoryActivity extends BaseActivity {

    public EmptyView stateView;
    public RecyclerView recyclerView;
    public CouponHistoryAdapter adapter;
    public PtrFrameLayout refreshLayout;

    public CouponApi apiService = ApiClient.getRetrofit().create(CouponApi.class);

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setRightIcon(0);
        titleBar.setTitle("兑换记录");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View View) {
                finish();
            }

            @Override
            public void onRightClick(View View) {

            }
        });

        stateView = new EmptyView(findViewById(R.id.stateview));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new CouponHistoryAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull-down is allowed only when the list can be pulled, checking recyclerView
                // rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadHistory();
            }
        });

        // An automatic refresh 150 ms after setup shows the pull header and goes through
        // onRefreshBegin like a manual pull.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    private void loadHistory() {
        apiService.getUserCoupons().compose(bindLifecycle())
                .compose(RxSchedulers.<CouponHistoryResponse>applySchedulers())
                .subscribe(new ZXSubscriber<CouponHistoryResponse>(activity) {
                    @Override
                    public void onNext(CouponHistoryResponse result) {
                        super.onNext(result);
                        // refreshComplete runs before any result check so the header closes on
                        // every reply, as onError does for failures.
                        refreshLayout.refreshComplete();

                        if (result.getResult() == 1) {
                            // An empty list shows the empty state and returns without touching the
                            // adapter.
                            if (result.getCoupons().size() == 0) {
                                stateView.showEmpty(R.drawable.icon_course_empty, "暂无兑换记录");
                                return;
                            }

                            // 排序一下
                            Collections.sort(result.getCoupons(), new Comparator<CouponHistory>() {
                                @Override
                                public int compare(CouponHistory t1, CouponHistory t2) {
                                    // Comparing t2 to t1 sorts descending by used_at, in place:
                                    // records used at 200 and 100 end up in order 200, 100.
                                    return Long.valueOf(t2.getUsed_at()).compareTo(Long.valueOf(t1.getUsed_at()));
                                }
                            });
                            adapter.setHistoryList(result.getCoupons());
                            stateView.hide();
                        } else {
                            // Any result other than 1 only shows a toast; the list and the state
                            // view keep what they showed.
                            App.getInstance().showToastIcon("获取兑换记录失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.refreshComplete();
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_history);
        initViews();

        // Loads at once, in addition to the delayed auto refresh, so two requests can start when
        // the page opens.
        loadHistory();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CouponHistoryActivity.class);
        context.startActivity(intent);
    }
}
