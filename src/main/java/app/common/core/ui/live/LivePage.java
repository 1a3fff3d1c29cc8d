/*
 * One list page of the live tab. The constructor inflates the page and wires the adapter and a
 * load-more listener, and every load goes through loadPage. Subclasses build the request for a
 * page number and pull the course items out of a response; they may also override show to reshape
 * the rows. One Subscription field keeps a single request in flight: a first-page request replaces
 * a running one, and a later page is dropped. The fragment is held weakly, so nothing starts once
 * it is gone, and each request is bound to its lifecycle.
 */
package app.common.core.ui.live;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.live.LiveClassAdapter;
import com.melrato.app.activity.live.TabLiveFragment;
import com.melrato.app.api.rxjava.ZXSubscriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.net.error.RxSchedulers;
import app.network.response.ApiResponse;
import app.util.LoadMoreHelper;
import rx.Observable;
import rx.Subscription;

/**
 * 直播页 ViewPager 中的一页课程列表（竞赛的系统课、专题课、讲座，或课内某一科目）。
 * 视图在创建时建好；load() 只在还没加载过时加载第一页，refresh() 总是重新加载第一页，滑到底部加载下一页。
 */
public abstract class LivePage {

    /**
     * Each request asks for this many items, and a shorter reply ends load more.
     */
    public static final int PAGE_SIZE = TabLiveFragment.PAGE_SIZE;

    /**
     * 第一页加载成功后为 true，TabLiveFragment 据此决定切换到本页时是否自动刷新。
     */
    public boolean loaded;

    /**
     * A weak reference: once the fragment has been collected, loadPage and request see null.
     */
    public WeakReference<TabLiveFragment> fragmentRef;
    public View view;
    public RecyclerView recyclerView;
    public View emptyView;
    public LiveClassAdapter adapter;
    public LoadMoreHelper loadMoreHelper = new LoadMoreHelper();
    /**
     * Number of the last page that loaded successfully. It changes only in onNext, so after a
     * failed page 2 the next scroll asks for page 2 again.
     */
    public int page = 1;
    /**
     * The latest request, used by loadPage to drop or replace overlapping requests.
     */
    private Subscription subscription;

    public LivePage(TabLiveFragment fragment, LiveClassAdapter.ListType listType) {
        fragmentRef = new WeakReference<>(fragment);
        // 不指定父布局，由 PagerAdapter 在 instantiateItem 中添加
        view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_live_page, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.tv_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        adapter = new LiveClassAdapter(listType, fragment.getActivity());
        recyclerView.setAdapter(adapter);
        loadMoreHelper.attach(recyclerView, new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that succeeded; loadPage ignores this while
                // a request is running.
                loadPage(page + 1);
            }
        });
    }

    public View getView() {
        return view;
    }

    public void load() {
        if (!loaded) {
            refresh();
        }
    }

    public void refresh() {
        loadPage(1);
    }

    /**
     * 请求第 pageNo 页。
     */
    protected abstract Observable<? extends ApiResponse> request(int pageNo);

    /**
     * 成功响应中本页的课程（LiveClassSearchItem 或 OfflineClassItem）。
     */
    protected abstract List<?> itemsOf(ApiResponse response);

    /**
     * 把一页课程放进列表：第一页替换，之后追加。
     */
    protected void show(List<?> items, boolean firstPage) {
        // The first page is copied into a new list that replaces all rows, including rows from an
        // earlier refresh.
        if (firstPage) {
            adapter.setItems(new ArrayList<Object>(items));
        } else {
            adapter.addItems(items);
        }
    }

    protected void loadPage(final int pageNo) {
        TabLiveFragment fragment = fragmentRef.get();
        // With the fragment gone nothing is requested, and the loading flag is left as it was.
        if (fragment == null) {
            return;
        }
        // 刷新第一页时丢弃还没返回的旧请求
        if (subscription != null && !subscription.isUnsubscribed()) {
            // A later page requested while any request is running is ignored, for example a scroll
            // to the bottom during a refresh.
            if (pageNo != 1) {
                return;
            }
            // Unsubscribing drops the old reply, so a stale response cannot overwrite the new
            // first page.
            subscription.unsubscribe();
        }
        loadMoreHelper.setLoading(true);
        // cast lets subclasses return an Observable of any ApiResponse subtype, and
        // bindToLifecycle ends the stream with the fragment.
        subscription = request(pageNo)
                .cast(ApiResponse.class)
                .compose(fragment.<ApiResponse>bindToLifecycle())
                .compose(RxSchedulers.<ApiResponse>ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        // Any code other than 1 counts as failure. Loading stops, the message is
                        // shown if there is one, and page, the rows and loaded stay unchanged.
                        if (response.getCode() != 1) {
                            loadMoreHelper.setLoading(false);
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                App.getInstance().showToast(response.getMsg());
                            }
                            return;
                        }
                        List<?> items = itemsOf(response);
                        page = pageNo;
                        show(items, pageNo == 1);
                        // A short page ends load more: with a page size of 10, a reply of 7 items
                        // sets noMore, and a reply of 10 lets the next scroll try again.
                        loadMoreHelper.setNoMore(items.size() < PAGE_SIZE);
                        loadMoreHelper.setLoading(false);
                        if (pageNo == 1) {
                            loaded = true;
                        }
                        // Checks the adapter, not this reply, so an empty later page still leaves
                        // the earlier rows visible.
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the loading flag is cleared, so page and loaded keep their values
                        // and the same page can be requested again.
                        super.onError(e);
                        loadMoreHelper.setLoading(false);
                    }
                });
    }

    /**
     * 空串按没有该条件处理（Retrofit 不发送 null 参数）。
     */
    protected static String orNull(String value) {
        // Both null and "" give null; any other string is returned unchanged.
        return value == null || value.length() == 0 ? null : value;
    }
}
