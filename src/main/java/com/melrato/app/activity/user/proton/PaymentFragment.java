/*
 * Shows a paged list of property records from GiftPayApi.getMyProperty, ten per page, with
 * pull-to-refresh and manual load-more on a SmartRefresh layout. Views are built in onViewCreated,
 * and the first onResume after each view creation loads page 1. Every load goes through loadPage,
 * which moves the page counter only after a non-empty reply. It replaces the adapter's items for
 * page 1 and appends them for later pages. ProtonDetailActivity calls refresh after a recharge to
 * reload page 1.
 */
package com.melrato.app.activity.user.proton;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.GiftPayApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.adapter.proton.PaymentAdapter;
import com.melrato.app.api.rxjava.ZXSubscriberNew;
import com.melrato.app.bean.proton.MyPropertyBean;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class PaymentFragment extends BaseFragment {

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PaymentAdapter adapter;
    public GiftPayApi api = ApiClient.getPassportRetrofit().create(GiftPayApi.class);
    /**
     * Last page that returned data; load-more asks for page + 1.
     */
    public int page = 1;
    public final int pageSize = 10;

    /**
     * Set on the first onResume and cleared in onDestroyView, so a recreated view loads page 1
     * again but a plain resume does not.
     */
    public boolean loaded = false;

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_proton_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            refresh();
            loaded = true;
        }
    }

    public void refresh() {
        loadPage(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
    }

    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_payment);
        adapter = new PaymentAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // With auto load-more off, the next page is fetched only when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                refresh();
                // The refresh indicator is closed right away, not when the request finishes.
                layout.finishRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // 页码在加载成功后才更新
                loadPage(page + 1);
                layout.finishLoadMore();
            }
        });

    }

    private void loadPage(final int p) {
        // Page number and page size are sent as strings, for example "2" and "10".
        api.getMyProperty("" + p, "" + pageSize)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<MyPropertyBean>(getContext()) {
                    @Override
                    public boolean consumeError(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(MyPropertyBean myPropertyBean) {
                        // A reply needs code 1 and a non-empty list. An empty later page leaves
                        // page unchanged, so the next pull asks for the same page number again.
                        if (myPropertyBean.getCode() == 1 && myPropertyBean.getData()!=null && myPropertyBean.getData().getList()!=null && myPropertyBean.getData().getList().size() > 0) {
                            List<MyPropertyBean.Data.PropertyInfo> propertyInfos = myPropertyBean.getData().getList();
                            page = p;
                            if (page == 1) {
                                adapter.setItems(propertyInfos);
                            } else {
                                // Appending notifies only the new range: with 10 rows shown and 10
                                // more arriving, rows 10 to 19 are inserted.
                                int start = adapter.items.size();
                                adapter.items.addAll(propertyInfos);
                                adapter.notifyItemRangeInserted(start, propertyInfos.size());
                            }
                            // Compares the shown count with the server total. With a total of 25,
                            // page 3 brings the count to 25, so 25 >= 25 shows the no-more toast.
                            // Page 1 never shows it.
                            if (adapter.items.size() >= myPropertyBean.getData().getTotal() && p != 1) {
                                App.getInstance().showToast("没有更多数据了");
                            }

                        } else if (p == 1){
                            App.getInstance().showToast("暂无数据");
                        }
                    }
                });
    }

}
