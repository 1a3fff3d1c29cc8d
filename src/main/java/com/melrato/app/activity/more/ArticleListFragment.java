/*
 * Shows one article type's articles as a paged list with pull-to-refresh and load-more, fetched 12
 * at a time. The first resume after the view is created calls autoRefresh, whose refresh listener
 * resets page to 1 and requests. Load-more bumps page first, and a failed request rolls it back.
 * Article events on EventBus update like and collect counts for the matching row. The view
 * registers with EventBus when it is created; when it is destroyed it unregisters and cancels the
 * pending request.
 */
package com.melrato.app.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.live.HotLiveClassAdapter;
import app.net.error.RxSchedulers;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.class_center.ArticleEvent;
import com.melrato.app.bean.class_center.InfoResponse;
import com.melrato.app.bean.eventbus.Event;
import app.network.ApiClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

import api.ArticleTypeApi;

public class ArticleListFragment extends BaseFragment {
    private static final String ARG_KEY_ARTICLE_ID = "arg_key_article_id";

    /**
     * Only drives the footer text: NO_MORE and EMPTY show the end marker, and every other state
     * shows the loading text.
     */
    public enum LoadState {
        NONE,
        LOADING,
        SUCCESS,
        EMPTY,
        NO_MORE
    }

    private int articleId;
    /**
     * One-based page number; refresh sets it to 1 and load-more increments it before requesting.
     */
    private int page;
    private boolean loaded;
    private SmartRefreshLayout refreshLayout;
    private HotLiveClassAdapter adapter;
    /**
     * Holds only the latest request; onDestroyView cancels it so callbacks do not touch a
     * destroyed view.
     */
    private Subscription subscription;

    private LoadState loadState = LoadState.LOADING;
    private TextView loadingText;

    private void requestArticles() {
        // The page size of 12 must match the threshold in onNext that decides whether more data
        // exists.
        subscription = ApiClient.getInstance().service(ArticleTypeApi.class)
                .getArticles(page, 12, articleId)
                .compose(RxSchedulers.create())
                .subscribe(new ZXSubscriber<InfoResponse>() {
                    @Override
                    public void onNext(InfoResponse infoResponse) {
                        super.onNext(infoResponse);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        List<InfoResponse.Article> items = infoResponse.getArticles();
                        // The first page replaces the list and later pages are appended.
                        if (page <= 1) {
                            adapter.setItems(items);
                        } else {
                            adapter.appendItems(items);
                        }
                        // A short page marks the end. For example, 5 items disables load-more,
                        // while a full final page of 12 allows one more request that returns fewer
                        // and then ends.
                        if (items.size() < 12) {
                            refreshLayout.setNoMoreData(true);
                            setLoadState(LoadState.NO_MORE);
                        } else {
                            refreshLayout.setNoMoreData(false);
                            setLoadState(LoadState.NONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the load-more increment so a retry asks for the same page, never
                        // going below 1. For example, failing on page 3 sets page back to 2, and
                        // the next load-more requests 3 again.
                        super.onError(e);
                        setLoadState(LoadState.NONE);
                        refreshLayout.finishRefresh();
                        refreshLayout.closeHeaderOrFooter();
                        if (--page < 1)
                            page = 1;
                    }
                });
    }

    /**
     * Starts the header refresh, which calls the refresh listener set in initViews and so loads
     * page 1.
     */
    private void startRefresh() {
        refreshLayout.autoRefresh();
    }

    private void initViews(View view) {
        RecyclerView rvNews = view.findViewById(R.id.rvNews);
        rvNews.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter is created in onViewCreated just before this call, so it is non-null here.
        rvNews.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        loadingText = view.findViewById(R.id.tvLoading);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Re-enables load-more after an earlier page marked the end.
        this.refreshLayout.resetNoMoreData();
        resetPage();
        requestArticles();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        ++page;
        requestArticles();
    }

    public static ArticleListFragment newInstance(int articleId) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    private void resetPage() {
        page = 1;
    }

    @SuppressLint("SetTextI18n")
    public void setLoadState(LoadState loadState) {
        this.loadState = loadState;
        switch (loadState) {
            case NO_MORE:
            case EMPTY:
                loadingText.setText("-- END --");
                break;
            default:
                loadingText.setText("-- LOADING --");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            articleId = args.getInt(ARG_KEY_ARTICLE_ID, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. Clearing loaded makes a rebuilt view
        // refresh again on its next resume.
        EventBus.getDefault().unregister(this);
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        loaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only on the first resume after the view is created. The flag is cleared when
        // the view is destroyed, so a rebuilt view is reloaded.
        if (!loaded) {
            startRefresh();
            loaded = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // A new adapter per view, created before initViews attaches it to the RecyclerView.
        adapter = new HotLiveClassAdapter(requireActivity(), HotLiveClassAdapter.ContentMode.HotNews);
        initViews(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleEvent(Event<ArticleEvent> event) {
        Activity activity = getActivity();
        if (null != activity && !activity.isFinishing() && !activity.isDestroyed()) {
            ArticleEvent articleEvent = event.getData();
            if (articleEvent != null && articleEvent.getPosition() != -1) {
                int position = articleEvent.getPosition();
                int id = articleEvent.getId();
                Object data = adapter.getItem(position);
                if (data instanceof InfoResponse.Article) {
                    if (id == ((InfoResponse.Article) data).id) {
                        adapter.updateArticleCounts(articleEvent.getPosition(), articleEvent.getLike(), articleEvent.getCollect());
                    }
                }
            }
        }

    }
}
