/*
 * An activity that shows the user's knowledge-point tree in a pull-to-refresh list and opens the
 * study, target, collection and login screens from its cards. onCreate builds the views, and a
 * delayed auto-refresh then calls loadUserData(true). When the user is logged in, that fetches
 * user info first and then calls loadSkillTree, so the adapter can get the user's achievements
 * with the tree. The fields skillTreeResponse, userInfo, skillLocks and selectedTarget are shared
 * by the load callbacks, the EventBus handler and the click handlers. The difficulty label is kept
 * in step with the DifficultyPresenterImpl, and the adapter's progress callback fills the
 * recent-exercise card.
 */
package com.melrato.app.activity.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.user.collection.CollectionActivity;
import com.melrato.app.adapter.LearningAdapter;
import com.melrato.app.adapter.knowledge.KnowledgePointParentAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.learnmap.LearnMap;
import com.melrato.app.bean.learnmap.LearnMapResponse;
import com.melrato.app.helper.LearnMapHelper;
import com.melrato.app.bean.skilltree.SkillLock;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.function.skilltree.SkillTreeManager;
import com.melrato.app.widget.TitleBar;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.google.gson.Gson;
import app.navigation.MallTabNavigator;
import app.api.SkillTreeApi;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.skilltree.SkillTreeStore;
import app.subject.SubjectRepository;
import app.difficulty.DifficultyContract;
import app.difficulty.DifficultyPresenterImpl;
import app.network.ApiClient;
import app.util.AnalyticsTracker;
import app.util.ClickSpanFactory;
import app.util.SpUtil;
import app.util.StyledText;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

// User's all skill.
public class KnowledgeActivity extends BaseActivity implements DifficultyContract.DifficultyView, View.OnClickListener, LearningAdapter.NodeClickListener {
    protected String cachedTitle;
    protected String label;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private DifficultyPresenterImpl presenter;

    private KnowledgePointParentAdapter knowledgeAdapter;
    private ProgressBar progressBar;
    private View errorView;
    /**
     * Holds the last response whose result was 1, and is null until then; loadUserData and
     * refreshData check it to choose between reusing the tree and fetching it again.
     */
    private SkillTreeResponse skillTreeResponse;
    /**
     * Set only when a user-info request returns result 1; it stays null for users who are not
     * logged in, so the adapter then gets null achievements.
     */
    private UserInfo userInfo;
    /**
     * Sent to the target screens as Gson JSON; before the first good load it is null, and Gson
     * writes that as the text "null".
     */
    private List<SkillLock> skillLocks;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;

    private OnUriSelectedListener uriListener;
    /**
     * Written only by updateLearnMap, which is fed from EventBus events rather than from a request
     * made here.
     */
    private LearnMapResponse learnMapResponse;

    private PtrFrameLayout refreshLayout;
    private SkillTreeApi skillTreeApi = ApiClient.getRetrofit().create(SkillTreeApi.class);
    private TextView myTargetText;
    private TextView selectTargetView;
    private TextView emptyView;
    private View recentExerciseView;
    /**
     * The last entry of the learn-map list, or null; it decides which screen the target card
     * opens.
     */
    private LearnMap selectedTarget;

    private TitleBar titleBar;
    private AppBarLayout appBarLayout;

    public KnowledgeActivity() {
        // Required empty public constructor
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, KnowledgeActivity.class);
        context.startActivity(intent);
    }

    // 最近一次的做题节点
    private SelectedNode selectedNode = new SelectedNode();
    /**
     * Shows the difficulty label; set in initViews and again whenever the presenter calls
     * showDifficulty.
     */
    private TextView moreText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab_knowledge);
        // Must be created before initViews, because initViews reads presenter.getDifficulty() to
        // set the tv_more label.
        presenter = new DifficultyPresenterImpl(activity, this);
        initViews();
        // Paired with the unregister call in onDestroy so that events stop reaching a destroyed
        // activity.
        EventBus.getDefault().register(this);
        AnalyticsTracker.instance.trackEvent(activity,"学习_页面加载");
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(view, name, context, attrs);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        progressBar = findViewById(R.id.progressBar);
        errorView = findViewById(R.id.tv_error_reload);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The error view doubles as a retry button and reloads only the tree, without
                // refreshing user info.
                loadSkillTree();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        myTargetText = findViewById(R.id.textView);
        selectTargetView = findViewById(R.id.select_target_view);
        selectTargetView.setOnClickListener(this);

        TextView fakeTitle = findViewById(R.id.tv_title_fake);
        fakeTitle.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        TextView textView = findViewById(R.id.textView1);
        StyledText title = new StyledText("全部知识点", new ClickSpanFactory());
        textView.setText(title);
        findViewById(R.id.select_target_card).setOnClickListener(this);

        findViewById(R.id.tv_collection).setOnClickListener(this);

        moreText = findViewById(R.id.tv_more);
        // Difficulty 1 maps to the first label and any other value to the second; for example, 3
        // shows "初阶".
        int diff = presenter.getDifficulty();
        moreText.setText(diff == 1 ? "进阶" : "初阶");
        moreText.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Lets the enclosing NestedScrollView do the scrolling, which is also the view the pull
        // check below tests.
        recyclerView.setNestedScrollingEnabled(false);
        knowledgeAdapter = new KnowledgePointParentAdapter(activity, 1);
        recyclerView.setAdapter(knowledgeAdapter);
        knowledgeAdapter.setProgressListener(nodeClickListener);

        scrollView = findViewById(R.id.scroll_view);
        emptyView = findViewById(R.id.empty_view);
        recentExerciseView = findViewById(R.id.recent_exercise);
        recentExerciseView.setOnClickListener(recentExerciseClickListener);
        refreshLayout = findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        // Nothing else in onCreate loads data, so this auto-refresh, 150 ms after setup, starts
        // the first load through onRefreshBegin.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when scrollView is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Passing true makes loadUserData fetch the tree again even when one is cached.
                loadUserData(true);
                if (activity != null) {
                    MallTabNavigator.getInstance().fetchUser(activity, true);
                    LearnMapHelper.getInstance().requestLearnMap(activity, true);
                }
            }
        });

    }

    /**
     * Shows the spinner and hides the error view, then fetches the tree bound to this activity's
     * lifecycle and delivers the result on the main thread. Each outcome calls refreshComplete so
     * the pull header closes. Only a response with result 1 changes the activity's state and the
     * adapter.
     */
    private void loadSkillTree() {
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        skillTreeApi.getSkillTree()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<SkillTreeResponse>(activity) {
                    @Override
                    public void onNext(final SkillTreeResponse result) {
                        super.onNext(result);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.refreshComplete();
                        // Null or -1 shows the error view; any other result hides it and saves the
                        // tree. For example, result 0 saves the tree but leaves the adapter and
                        // the fields unchanged.
                        if (result == null || result.getResult() == -1) {
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            errorView.setVisibility(View.GONE);
                            SkillTreeStore.save(activity, result.getSkillTree());
                        }
                        if (result != null && result.getResult() == 1) {
                            skillTreeResponse = result;
                            SkillTreeStore.save(activity, skillTreeResponse.getSkillTree());
                            skillLocks = skillTreeResponse.getSkillLocks();
                            knowledgeAdapter.setData(
                                    skillTreeResponse,
                                    userInfo == null ? null : userInfo.getGetAllAchievement());
                            // Updates the tree through SkillTreeManager on a new plain thread, so
                            // this work does not run on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SkillTreeManager manager = new SkillTreeManager(activity);
                                    manager.updateTree(result, true);
                                }
                            }).start();
                            refreshLayout.refreshComplete();

                            // An empty node list shows the no-tree tip, filled in with the current
                            // subject's name, in place of the list.
                            if (skillTreeResponse.getSkillTree().getNodes().size() == 0) {
                                emptyView.setText(String.format(getResources().getString(R.string.no_skill_tree_tip), SubjectRepository.getCurrentSubject().getName()));
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.refreshComplete();
                        // Hides the spinner and shows the error view, which lets the user retry by
                        // tapping it.
                        progressBar.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Reads the stored "diffcult" value (default 1) and maps 1 to dialog index 0 and any other
     * value to index 1. For example, a stored 3 preselects index 1.
     */
    private void showDifficultyDialog() {
        int position = SpUtil.getInt(activity, "diffcult", 1) == 1 ? 0 : 1;
        final int initialChecked = position;
        new AlertDialog.Builder(activity)
                .setTitle("选择难度")
                .setSingleChoiceItems(new String[]{
                        "进阶", "初级"
                }, position, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The dialog is already dismissed at this point. Picking the preselected
                        // item only records the click and does not call the presenter.
                        if(which == initialChecked) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            return;
                        }
                        // Index 0 selects difficulty 1 and index 1 selects difficulty 3, which
                        // matches the stored values read above.
                        if (which == 0) {
                            presenter.selectDifficulty(1);
                        } else {
                            presenter.selectDifficulty(3);
                        }

                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).show();

    }


    @Override
    public void showData(DifficultyContract.DifficultyPresenter presenter) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // tv_more works whether or not the user is logged in. The other ids are handled only when
        // isRememberLogin is true, and otherwise the login screen opens. A logged-in click on an
        // unlisted id falls through the switch with no action.
        if (v.getId() == R.id.tv_more || App.getInstance().isRememberLogin()) {
            switch (v.getId()) {
                case R.id.tv_more:
                    showDifficultyDialog();
                    break;
                case R.id.select_target_card:
                    // With a target chosen, the full learn-map response goes to the map screen;
                    // without one, the user is sent to pick a target.
                    if (selectedTarget != null) {
                        LearningMapActivity.start(activity, learnMapResponse, userInfo, new Gson().toJson(skillLocks));
                    } else {
                        TargetKnowPointSelectAct.start(activity, userInfo, new Gson().toJson(skillLocks));
                    }
                    break;
                case R.id.tv_collection:
                    CollectionActivity.start(activity);
                    break;
            }
        } else {
            // 未登录
            NewLoginActivity.launch(this);
        }
        // Runs on every path, including the path to the login screen.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    /**
     * Lets DifficultyContract callers bind their own Rx streams to this activity's lifecycle.
     */
    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return bindToLifecycle();
    }

    /**
     * Does nothing until a tree has loaded; after that it refreshes user info and reuses the
     * cached tree.
     */
    public void refreshData() {
        if (skillTreeResponse != null) {
            loadUserData(false);
        }
    }

    /**
     * When logged in, it fetches user info, and on result 1 stores it and either re-feeds the
     * cached tree with achievements or, if reload is true or no tree is cached, calls
     * loadSkillTree. Any other result only closes the refresh header. When not logged out of that
     * path, it makes no user request and feeds the cached tree with null achievements, unless a
     * reload or load is needed. For example, pull-to-refresh passes true, so the tree is always
     * fetched again after the user.
     */
    private void loadUserData(final boolean reload) {
        if (App.getInstance().isRememberLogin()) {
            ApiClient.getRetrofit().create(UserApi.class).getUserInfo()
                    .compose(RxSchedulers.ioToMain())
                    .compose(bindToLifecycle())
                    .subscribe(new ZXSubscriber<UserInfo>(activity) {
                        @Override
                        public void onNext(UserInfo info) {
                            super.onNext(info);
                            if (info.getResult() == 1) {
                                userInfo = info;
                                if (skillTreeResponse != null && !reload) {
                                    knowledgeAdapter.setData(skillTreeResponse, userInfo.getGetAllAchievement());
                                } else {
                                    loadSkillTree();
                                }
                            } else {
                                refreshLayout.refreshComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            refreshLayout.refreshComplete();
                        }
                    });
        } else {
            SkillTreeResponse response = skillTreeResponse;
            if (response != null && !reload) {
                knowledgeAdapter.setData(response, null);
            } else {
                loadSkillTree();
            }
        }
    }

    /**
     * Forwards the uri only when uriListener is set; otherwise the uri is dropped.
     */
    public void notifyUriSelected(Uri uri) {
        if (uriListener != null) {
            uriListener.onUriSelected(uri);
        }
    }

    /**
     * Uses the same mapping as initViews: 1 gives the first label and every other value gives the
     * second.
     */
    @Override
    public void showDifficulty(int difficulty) {
        moreText.setText(difficulty == 1 ? "进阶" : "初阶");
    }

    /**
     * Keeps the last list entry as the target; for example, a list of three uses index 2. A null
     * or empty list clears the target and restores the placeholder texts.
     */
    private void updateLearnMap(LearnMapResponse res) {
        learnMapResponse = res;
        if (res != null && res.getLearngMapList().size() > 0) {
            selectedTarget = res.getLearngMapList().get(res.getLearngMapList().size() - 1);
        } else {
            selectedTarget = null;
        }
        selectTargetView.setText(selectedTarget != null ? selectedTarget.getText() : "选择目标知识点");
        myTargetText.setText(selectedTarget != null ? "我的目标" : "自动生成最佳学习路径");
    }

    /**
     * Runs on the main thread, so it can update views directly; only codes 10003 and 10005 are
     * acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Event e) {
        if (e.getCode() == 10003) {
            if (e.getData() instanceof LearnMapResponse) {
                updateLearnMap((LearnMapResponse) e.getData());
                Log.d("TabKnowledge", "onReceiveEvent");
            } else if (e.getData() instanceof Throwable) {
                Throwable throwable = (Throwable) e.getData();
                if (throwable.getMessage() != null && "code=-1".equals(throwable.getMessage())) {
                }
            }
        } else if (e.getCode() == 10005) {
            // Asks the navigator to fetch the user again with the same arguments that
            // onRefreshBegin uses.
            MallTabNavigator.getInstance().fetchUser(activity, true);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that no event arrives while the activity is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each callback overwrites every field of selectedNode that the recent-exercise launch reads,
     * then shows the card with the node's title and description. Once it has been shown, the card
     * stays visible.
     */
    private KnowledgePointParentAdapter.SkillProgressListener nodeClickListener = new KnowledgePointParentAdapter.SkillProgressListener() {
        @Override
        public void onSkillProgress(int groupPos, int childPos, String des, String name, SkillLock skillLock, boolean locked) {
            selectedNode.parentPosition = groupPos;
            selectedNode.title = name;
            selectedNode.childPosition = childPos;
            selectedNode.subtitle = des;
            selectedNode.skillLock = skillLock;
            selectedNode.locked = locked;

            recentExerciseView.setVisibility(View.VISIBLE);
            TextView titleText = recentExerciseView.findViewById(R.id.tv_node_title);
            TextView subtitleText = recentExerciseView.findViewById(R.id.tv_node_subtitle);
            titleText.setText(selectedNode.title);
            subtitleText.setText(selectedNode.subtitle);
        }
    };
    /**
     * Opens the course list for the node last reported by nodeClickListener. The click is recorded
     * both on the early return and on the normal path.
     */
    private View.OnClickListener recentExerciseClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            {
                if (selectedNode == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                CourseListNewActivity.start(activity, selectedNode.parentPosition, selectedNode.childPosition,
                        selectedNode.title, selectedNode.subtitle, selectedNode.skillLock, selectedNode.locked, 1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };

    @Override
    public void onNodeClick(int position, LearnMap node) {
        // do nothing.
    }

    /**
     * Holds the node last reported by the adapter, so that the recent-exercise card can reopen it
     * later.
     */
    private static class SelectedNode {
        int parentPosition;
        int sortIndex;
        int childPosition;
        String title;
        String subtitle;
        String extraText;
        boolean locked;
        SkillLock skillLock;
    }

    /**
     * Callback that receives the uri passed to notifyUriSelected.
     */
    public interface OnUriSelectedListener {
        void onUriSelected(Uri uri);
    }
}
