/*
 * Shows the user's proton payment history as a paged list with pull-to-refresh and load-more. The
 * first load runs from onResume once per view, guarded by loaded. Every load goes through
 * loadData, which asks GiftPayApi for one page of pageSize rows. On a good reply, page 1 replaces
 * the adapter's rows and later pages are appended. The row count is then compared with the server
 * total to tell LoadMoreHelper whether more pages exist. Adapter and ItemVH turn each record into
 * a row with channel label, time, proton count and price.
 */
package com.melrato.app.activity.user.proton;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.api.rxjava.ZXSubscriberNew;
import com.melrato.app.bean.proton.HistoryResponse;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.api.GiftPayApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.util.LoadMoreHelper;
import app.util.PriceFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordsFragment extends BaseFragment {

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LoadMoreHelper pager;
    public Adapter adapter;
    /**
     * Built when the fragment object is created, so each instance holds its own Retrofit service.
     */
    public GiftPayApi historyApi = ApiClient.createRetrofit().create(GiftPayApi.class);
    /**
     * Last page number that loaded successfully; load-more asks for page + 1, and the value only
     * changes inside a good reply.
     */
    public int page = 1;
    /**
     * Sent as a string with each page request.
     */
    public final int pageSize = 8;
    /**
     * Guards the first load, because onResume also runs on every return to the fragment and should
     * load only once per view.
     */
    public boolean loaded = false;
    public boolean refreshing = false;

    public static RecordsFragment newInstance() {
        return new RecordsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_proton_payment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that when the view is rebuilt with a fresh adapter, the next onResume loads
        // page 1 again.
        loaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            // The load runs here rather than in onViewCreated; by now initViews has set up pager
            // and adapter, which the reply handler uses.
            refresh();
            loaded = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        //初始化刷新组件和加载更多组件
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.rv_payment);
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setEnableRefresh(true);
        // Load-more is turned off in the refresh layout because paging is driven by LoadMoreHelper
        // on the RecyclerView instead.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                RecordsFragment.this.refresh();
                // The indicator is closed straight away, without waiting for the request started
                // above.
                refreshLayout.finishRefresh();
            }
        });
        pager = new LoadMoreHelper();
        pager.attach(recyclerView, new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(page + 1);
                // The busy flag is set after the request is started; the success and error
                // handlers clear it.
                pager.setLoading(true);
            }
        });
    }

    public void refresh() {
        loadData(1);
    }

    private void loadData(int syncPage) {
        historyApi.getPayHistory(syncPage + "", pageSize + "").compose(bindToLifecycle()).compose(RxSchedulers.ioToMain()).subscribe(new ZXSubscriberNew<HistoryResponse>(getContext()) {
            @Override
            public void onSuccess(HistoryResponse response) {
                pager.setLoading(false);
                // A reply with another code or no data leaves rows and page unchanged, though the
                // loading flag is already cleared.
                if (response.getCode() == 1 && response.getData() != null) {
                    List<HistoryResponse.Item> newItems = response.getData().getList();
                    // page follows the requested page only after a good reply, so a failed
                    // load-more asks for the same page next time.
                    page = syncPage;
                    // An empty first page shows a toast and clears the rows the adapter had.
                    if (newItems.size() == 0 && syncPage == 1) {
                        adapter.setItems(newItems);
                        App.getInstance().showToast("暂无数据");
                    } else {
                        if (page == 1) {
                            adapter.setItems(newItems);
                        } else {
                            // Appended rows are announced as a range starting at the old count, so
                            // existing rows are not rebound.
                            int start = adapter.items.size();
                            adapter.items.addAll(newItems);
                            adapter.notifyItemRangeInserted(start, newItems.size());
                        }
                        // total arrives as a string and is parsed here. With pageSize 8 and total
                        // "20", pages 1 and 2 bring 8 and 16 rows, so more remain. Page 3 adds 4,
                        // 20 >= 20, the end toast shows and noMore is set. A first page that
                        // already reaches the total sets noMore without a toast.
                        if (adapter.items.size() >= Integer.parseInt(response.getData().getTotal())) {
                            if (syncPage != 1) {
                                App.getInstance().showToast("没有更多数据了");
                            }
                            pager.setNoMore(true);
                        } else {
                            pager.setNoMore(false);
                        }
                    }
                }
            }

            @Override
            public boolean consumeError(Throwable e) {
                pager.setLoading(false);
                // Only the loading flag is reset; page and rows stay as they were.
                return false;
            }
        });
    }

    public static class Adapter extends RecyclerView.Adapter<ItemVH> {

        public List<HistoryResponse.Item> items = new ArrayList<>();

        public void setItems(List<HistoryResponse.Item> items) {
            // Keeps the given list itself rather than copying into its own, so later pages are
            // added to that same list.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge_proton_history, parent, false);
            return new ItemVH(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemVH holder, int position) {
            HistoryResponse.Item item = items.get(position);
            // Formats in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // charged_at is taken as seconds; multiplying by 1000L gives milliseconds computed as
            // long, so 90 becomes 90000.
            Date date = new Date(item.getCharged_at() * 1000L);
            String channel;
            // Checks run in order and the first substring match wins; an unknown channel string is
            // shown as it is.
            if (item.getChannel().contains("wx")) {
                channel = "微信";
            } else if (item.getChannel().contains("alipay")) {
                channel = "支付宝";
            } else if (item.getChannel().contains("ios_zxb")) {
                channel = "质心币";
            } else {
                channel = item.getChannel();
            }
            holder.channelText.setText(channel);
            holder.dateText.setText(sdf.format(date));
            holder.protonText.setText(item.getNumber() + "");
            holder.priceText.setText("¥" + PriceFormatter.format(Long.valueOf(item.getPrice())));
            //塞一个proton的小图标
            Drawable drawable = holder.protonText.getResources().getDrawable(R.drawable.icon_zhizi);
            // setCompoundDrawables draws using the drawable's own bounds, so a 36 by 36 pixel box
            // must be set first.
            drawable.setBounds(0, 0, 36, 36);
            holder.protonText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public static class ItemVH extends RecyclerView.ViewHolder {

        public TextView protonText;
        public TextView priceText;
        public TextView dateText;
        public TextView channelText;

        /**
         * Looks up the four text views once per holder, so binding only sets text.
         */
        public ItemVH(View itemView) {
            super(itemView);
            protonText = itemView.findViewById(R.id.tv_proton);
            priceText = itemView.findViewById(R.id.tv_price);
            dateText = itemView.findViewById(R.id.tv_date);
            channelText = itemView.findViewById(R.id.tv_channel);
        }
    }

}
