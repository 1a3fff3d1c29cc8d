/*
 * Shows the skill tree as a pull-to-refresh list, coloured by the user's achievements when a login
 * is remembered. A refresh runs onRefreshBegin, then fetchAchievements, which gets user info first
 * if a login is remembered. It then either re-binds the cached tree or calls loadSkillTree to
 * request a new one. A successful load updates the cache, the adapter, a background
 * SkillTreeManager update and the empty-state text, and every path ends the refresh indicator.
 */
package com.melrato.app.activity.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.adapter.SkillTreeAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.user.GetAllAchievement;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.function.skilltree.SkillTreeManager;

import app.api.SkillTreeApi;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.subject.SubjectRepository;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 全部知识点
 */

public class AllKnowledgeFrag extends BaseFragment {

    /**
     * Last skill tree response with result 1; while it is non-null, a non-refresh call re-binds it
     * without requesting the tree again.
     */
    public SkillTreeResponse skillTreeResponse;
    public RecyclerView recyclerView;
    public SkillTreeAdapter adapter;
    public PtrFrameLayout refreshLayout;
    public SkillTreeApi skillTreeApi = ApiClient.getRetrofit().create(SkillTreeApi.class);
    public TextView emptyView;

    public static AllKnowledgeFrag newInstance() {
        return new AllKnowledgeFrag();
    }

    @Override
    public void onLazyLoad() {
        // Needs refreshLayout, which onCreateView sets; autoRefresh starts the same path as a
        // manual pull, so onRefreshBegin calls fetchAchievements(true).
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        },150);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_all_knowledge, container,false);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SkillTreeAdapter(getContext());
        recyclerView.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // Tests the RecyclerView rather than the passed content view, so a pull starts a
                // refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // true makes fetchAchievements call loadSkillTree even when a tree is already
                // cached.
                fetchAchievements(true);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        releaseView();
        super.onDestroyView();
    }

    /**
     * 释放视图：结束刷新，列表不再持有 adapter
     */
    private void releaseView() {
        // Ends any refresh still showing, and the list stops holding the adapter once the view is
        // gone.
        refreshLayout.refreshComplete();
        recyclerView.setAdapter(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void refreshData() {
        // Does nothing before the first successful load, so this never makes the first tree
        // request; it only re-binds achievements onto the cached tree.
        if (skillTreeResponse != null) {
            fetchAchievements(false);
        }
    }

    private void fetchAchievements(boolean isRefresh) {
        // A remembered login needs user info first to get the achievement list; without a login
        // the adapter gets null achievements.
        if(App.getInstance().isRememberLogin()) {
            ApiClient.getRetrofit().create(UserApi.class).getUserInfo()
                    .compose(RxSchedulers.applyIoMain()).compose(bindLifecycle())
                    .subscribe(new ZXSubscriber<UserInfo>(getContext()) {
                        @Override
                        public void onNext(UserInfo userInfo) {
                            super.onNext(userInfo);
                            if (userInfo.getResult() == 1) {
                                List<GetAllAchievement> getAllAchievement = userInfo.getGetAllAchievement();
                                // For example, refreshData after a load gives isRefresh false with
                                // a cache, so only setData runs and the refresh indicator is not
                                // touched. A pull gives true and goes to loadSkillTree.
                                if (skillTreeResponse != null && !isRefresh) {
                                    adapter.setData(skillTreeResponse, getAllAchievement);
                                } else {
                                    loadSkillTree(getAllAchievement);
                                }
                            } else {
                                // A result other than 1 leaves the list as it was and only stops
                                // the indicator.
                                refreshLayout.refreshComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            refreshLayout.refreshComplete();
                        }
                    });
        }else{
            // Same cache-or-load choice as the logged-in path, but with no user request and no
            // achievements.
            if (skillTreeResponse != null && !isRefresh) {
                adapter.setData(skillTreeResponse, null);
            } else {
                loadSkillTree(null);
            }
        }
    }

    private void loadSkillTree(List<GetAllAchievement> getAllAchievement) {
        // The getAllAchievement argument is held by the subscriber and applied together with the
        // new tree in onNext.
        skillTreeApi.getSkillTree().compose(bindLifecycle()).compose(RxSchedulers.applyIoMain()).subscribe(new ZXSubscriber<SkillTreeResponse>(getContext()) {
            @Override
            public void onNext(SkillTreeResponse response) {
                super.onNext(response);
                if (response.getResult() == 1) {
                    // The cache is set before setData so later refreshData calls can re-bind this
                    // response.
                    skillTreeResponse = response;
                    adapter.setData(skillTreeResponse, getAllAchievement);
                    // SkillTreeManager.updateTree runs on a new thread, off the main thread that
                    // RxSchedulers.applyIoMain delivers onNext on.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new SkillTreeManager(AllKnowledgeFrag.this.getContext()).updateTree(response, true);
                        }
                    }).start();
                    refreshLayout.refreshComplete();
                    // When the tree has no nodes, the tip is formatted with the current subject's
                    // name and shown; otherwise it is hidden.
                    if(skillTreeResponse.getSkillTree().getNodes().size() == 0){
                        emptyView.setText(String.format(getResources().getString(R.string.no_skill_tree_tip), SubjectRepository.getCurrentSubject().getName()));
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A result other than 1 keeps the old cache and list, and the empty view is
                    // left unchanged.
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure the cache, list and empty view stay as they were, and only the
                // indicator is stopped.
                refreshLayout.refreshComplete();
            }
        });
    }
}
