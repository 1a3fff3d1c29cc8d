/*
 * Shows the questions and answers for one live sub-class in a pull-to-refresh list. onCreateView
 * builds the list and its LivePlayQAAdapter. onViewCreated reads the sub-class id and, when it is
 * present, calls refresh. Both that first load and a pull gesture go through refreshListener to
 * loadIssues. loadIssues fetches the issues, sorts them by answer time with the largest first,
 * hands them to the adapter and shows the empty view when the list is empty.
 */
package com.melrato.app.activity.live.live_play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrato.app.R;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.adapter.LivePlayQAAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.live.Issue;
import com.melrato.app.bean.live.IssuesResponse;

import app.api.LiveApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;

import java.util.Collections;
import java.util.Comparator;

/**
 * 直播中的问答页
 */
public class LiveQAFragment extends BaseFragment {
    /**
     * Its spinner is stopped in both onNext and onError of loadIssues, so a failed request doesn't
     * leave it spinning.
     */
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public LivePlayQAAdapter adapter;
    /**
     * Only updated after a result-1 reply with a non-null list; until then it keeps the visibility
     * set in the layout.
     */
    public View emptyView;

    public LiveApi apiService = ApiClient.getInstance().create(LiveApi.class);

    public static LiveQAFragment newInstance(String subClassId) {
        LiveQAFragment fragment = new LiveQAFragment();
        Bundle args = new Bundle();
        args.putString("subClassId", subClassId);
        fragment.setArguments(args);
        return fragment;
    }

    // 当前小课id
    public String subClassId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_live_qa, container, false);
        emptyView = contentView.findViewById(R.id.empty_view);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.themeColor);
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //问答列表适配器
        adapter = new LivePlayQAAdapter();
        recyclerView.setAdapter(adapter);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Read here rather than in onCreate, so the id is set only after the views exist.
        subClassId = args.getString("subClassId", "");
        if (TextUtils.isEmpty(subClassId)) {
            return;
        }
        refresh();
    }

    /**
     * Shared by the swipe gesture and refresh(), so both run the same loadIssues path.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadIssues();
        }
    };

    public void refresh() {
        // Calls the listener directly, without setting the refresh spinner; only loading is
        // triggered.
        refreshListener.onRefresh();
    }

    private void loadIssues() {
        apiService.getIssues(subClassId)
            .compose(bindToLifecycle())
            .compose(RxSchedulers.ioToMain())
            .subscribe(new ZXSubscriber<IssuesResponse>(getContext()) {
                @Override
                public void onNext(IssuesResponse response) {
                    super.onNext(response);
                    refreshLayout.setRefreshing(false);
                        if (response.getResult() == 1) {
                            if (response.issues != null) {
                                // Sorts in descending order of getAndswer_at, so an issue with
                                // value 200 comes before one with 100. The list is sorted in place
                                // before it is handed to the adapter.
                                Collections.sort(response.issues, new Comparator<Issue>() {
                                    @Override
                                    public int compare(Issue o1, Issue o2) {
                                        Long oa1 = o1.getAndswer_at();
                                        Long oa2 = o2.getAndswer_at();
                                        return oa2.compareTo(oa1);
                                    }
                                });
                                adapter.setIssues(response.issues);
                                // Uses the adapter's own count after setIssues, so an empty list
                                // shows the empty view and any item hides it.
                                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                            }
                        }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    refreshLayout.setRefreshing(false);
                }
            });
    }
}
