/*
 * Adds a footer row to a RecyclerView list that shows either a loading indicator or a no-more
 * message. Subclasses supply the real rows through getRealItemCount, getItem, getItemType and
 * onCreateItemViewHolder. Whenever state is not STATE_NONE, one extra position is added at the
 * end. A scroll listener registered in the constructor switches to STATE_LOADING near the end of
 * the list and calls the load-more listener. The caller then resets with setLoading, or shows the
 * end footer with setState(STATE_END).
 */
package com.melrato.app.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;

/**
 * 基础的recycler view adapter; 定义了基本的{@link #onCreateViewHolder(ViewGroup, int)} , {@link
 * #onBindViewHolder(BaseViewHolder, int)}, {@link #getItemCount()} , {@link
 * #getItemViewType(int)} ; 子类需要重载{@link #onCreateItemViewHolder(ViewGroup, int)}
 * {@link #getRealItemCount()} {@link #getItem(int)} <p>
 * 开启loading more功能，配置相关的的布局文件：R.layout.layout_loading_more
 */
public abstract class LoadMoreAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;

    // 加载状态: STATE_NONE / STATE_LOADING / STATE_END
    public @interface LoadState {

    }

    @LoadState
    public int state = STATE_NONE;
    public static final int TYPE_LOADING_MORE = 34;

    public static final int TYPE_NO_MORE = 35;

    /**
     * Enables automatic loading; setLoading(true) turns it on and also clears any footer.
     */
    public boolean loading = false;
    /**
     * Refreshed from the layout manager on each downward scroll; it includes the footer row if one
     * is showing.
     */
    public int itemCount;
    public int lastVisiblePosition; // recycler view 最后可见的item的position
    /**
     * How many rows from the end the last visible row may be before loading starts.
     */
    public int threshold = 2;

    public OnLoadMoreListener loadMoreListener;

    public LoadMoreAdapter(RecyclerView recyclerView) {
        // If no LinearLayoutManager is already attached, no scroll listener is added and loading
        // never starts on its own.
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Ignores upward and purely horizontal scrolls.
                if (dy <= 0) {
                    return;
                }

                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and row 18 last visible, 20 <= 18 + 2, so loading starts.
                // Requiring STATE_NONE keeps it from firing again until the state is reset.
                if (loading && state == STATE_NONE && itemCount <= (lastVisiblePosition + threshold) && loadMoreListener != null) {
                    setState(STATE_LOADING);

                    // The footer row appears first, and the listener runs 600 ms later.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreListener.onLoadMore();
                        }
                    }, 600); // 防止动画卡顿

                }
            }
        });
    }

    /**
     * Notifies only on a real change, since each change adds or removes the footer row.
     */
    public void setState(@LoadState int state) {
        if (this.state != state) {
            this.state = state;
            notifyDataSetChanged();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        setState(STATE_NONE); // 重置状态
    }

    @Override
    public final int getItemCount() {
        int c = getRealItemCount();
        // For example, 10 real rows give 11 while the loading or no-more footer is showing.
        return c + (state == STATE_NONE ? 0 : 1);
    }

    public abstract int getRealItemCount();

    public Object getItemSafe(int position) {
        // The footer position has no data item, so its holder is bound with null.
        if (state != STATE_NONE && position == getItemCount() - 1) {
            return null;
        } else {
            return getItem(position);
        }
    }

    public abstract Object getItem(int position);

    @Override
    public final int getItemViewType(int position) {
        int type;
        if (state != STATE_NONE && position == getItemCount() - 1) {
            type = state == STATE_LOADING ? TYPE_LOADING_MORE : TYPE_NO_MORE;
        } else {
            type = getItemType(position);
            // Types 34 and 35 are reserved for the footers, so a subclass that returns them fails
            // here.
            if (type == TYPE_LOADING_MORE || type == TYPE_NO_MORE) {
                throw new RuntimeException("getRealItemCount() must in  [0, {@link Integer#MAX_VALUE-2}]");
            }
        }
        return type;
    }

    public int getItemType(int position) {
        return 0;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_LOADING_MORE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_more, parent, false);
                return new LoadingMoreViewHolder(view);
            case TYPE_NO_MORE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_no_more, parent, false);
                NoMoreViewHolder noMoreViewHolder = new NoMoreViewHolder(view);
                // The text is set once, when the holder is created, not on bind.
                noMoreViewHolder.textView.setText(getNoMoreText());
                return noMoreViewHolder;
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    public String getNoMoreText() {
        return "没有更多内容";
    }

    public abstract BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(getItemSafe(position));
    }

    public static class LoadingMoreViewHolder extends BaseViewHolder {
        public LoadingMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void findViews() {
        }

        @Override
        public void onBind(Object o) {}
    }

    public static class NoMoreViewHolder extends BaseViewHolder {
        public TextView textView;

        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void findViews() {
            textView = (TextView) findView(R.id.text1);
        }

        @Override
        public void onBind(Object o) {

        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
