/*
 * Calls onLoadMore when a downward scroll brings one of the last threshold items into view. The
 * loading and noMore flags, set by the caller, stop further calls while a page is in flight or
 * after the last page. The flags belong to this helper, so one instance is meant for one list.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分页加载：向下滚动到倒数第 threshold 个条目时回调 onLoadMore。
 * 调用方在发起请求时 setLoading(true)，请求结束 setLoading(false)，没有下一页时 setNoMore(true)
 */
public class LoadMoreHelper {

    /**
     * This is set by the caller only; the scroll listener never changes it. If it is not set to
     * true when a request starts, each further scroll near the end calls onLoadMore again.
     */
    private boolean loading;
    private boolean noMore;
    /**
     * With the default of 1, loading starts only when the last item is visible: with 20 items,
     * lastVisible must be at least 19.
     */
    private int threshold = 1;

    /**
     * 只支持 LinearLayoutManager（含 GridLayoutManager）
     */
    public void attach(RecyclerView recyclerView, final OnLoadMoreListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 只有向下滚动才触发
                if (dy <= 0 || !canLoadMore() || listener == null) {
                    return;
                }
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager and passes this check; other
                // layout managers never trigger a load.
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                int itemCount = lm.getItemCount();
                int lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                // An empty list never triggers, because itemCount must be greater than 0.
                if (itemCount > 0 && lastVisible >= itemCount - threshold) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 是否已经到最后一页
     */
    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * 不在加载中且还有下一页
     */
    public boolean canLoadMore() {
        return !loading && !noMore;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
