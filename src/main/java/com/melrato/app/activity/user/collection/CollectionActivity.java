/*
 * Shows the user's collects as a vertical list behind pull-to-refresh, with an empty-state view
 * when there is nothing to show. The list needs a skill tree as well as the collects. The first
 * refresh fetches the tree, keeps it in skillTree, and then fetches the collects, while later
 * refreshes fetch only the collects. One automatic refresh starts shortly after the views are
 * built, and each manual pull goes through the same refreshData path.
 */
package com.melrato.app.activity.user.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.CollectionAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.user.collection.CollectsResponse;
import com.melrato.app.widget.TitleBar;

import app.api.CourseApi;
import app.api.SkillTreeApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.view.chat.EmptyView;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class CollectionActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public EmptyView stateView;
    public PtrFrameLayout refreshLayout;

    public CourseApi collectsApi;
    public SkillTreeApi skillTreeApi;
    public CollectionAdapter adapter;

    public SkillTree skillTree;

    public static void start(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        // Both API clients must exist before initViews, which schedules the first refresh that
        // uses them.
        collectsApi = ApiClient.getRetrofit().create(CourseApi.class);
        skillTreeApi = ApiClient.getRetrofit().create(SkillTreeApi.class);

        initViews();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("我的收藏");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        stateView = new EmptyView(findViewById(R.id.stateview));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollectionAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setLoading(false);

        refreshLayout = findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself cannot scroll further up, so
                // pulling in the middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });
        // autoRefresh runs the same onRefreshBegin handler as a manual pull, so the first load
        // also shows the refresh header. It is posted with a 150 ms delay rather than called
        // directly in onCreate.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    // The skill tree is needed before the collects can be shown
    private void refreshData() {
        // The tree is cached after the first success. While it is still null, each refresh asks
        // for it again, and loadSkillTree then chains the collects request itself.
        if (skillTree == null) {
            loadSkillTree();
        } else {
            loadCollects();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelPendingTasks();
    }

    private void loadCollects() {
        collectsApi.getCollects()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CollectsResponse>(activity) {
                    @Override
                    public void onNext(CollectsResponse collectsResponse) {
                        super.onNext(collectsResponse);
                        // The refresh indicator is closed before the result is checked, so it also
                        // stops for a result other than 1. Such a result leaves the list and the
                        // state view unchanged.
                        refreshLayout.refreshComplete();
                        if (collectsResponse.getResult() == 1) {
                            stateView.hide();
                            adapter.updateData(skillTree, collectsResponse.getCollects());

                            // The empty state is chosen from the adapter's count after it has
                            // merged the tree with the collects, not from the raw response.
                            if (adapter.getItemCount() == 0) {
                                stateView.showEmpty(R.drawable.icon_collectiopn_empty, "暂无收藏");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.refreshComplete();
                    }
                });
    }

    private void loadSkillTree() {
        skillTreeApi.getSkillTree()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<SkillTreeResponse>(activity) {
                    @Override
                    public void onNext(SkillTreeResponse skillTreeResponse) {
                        super.onNext(skillTreeResponse);
                        if (skillTreeResponse != null) {
                            // The tree is stored before loadCollects, which passes it to the
                            // adapter. On this path, closing the refresh is left to loadCollects.
                            skillTree = skillTreeResponse.getSkillTree();
                            loadCollects();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed tree request ends the refresh without asking for collects.
                        // skillTree stays null, so the next pull retries the tree.
                        refreshLayout.refreshComplete();
                    }
                });
    }
}
