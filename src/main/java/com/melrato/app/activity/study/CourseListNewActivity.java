/*
 * Lists the second-level nodes under one top-level skill-tree node as collapsible parents, and
 * fetches each parent's courses from the server on first expand, on pull-to-refresh, after an
 * unlock, or on event code 10004. onCreate reads the launch extras written by start, loads the
 * skill tree from SkillTreeStore and calls initViews. initViews builds the parent list, preloads
 * the parent matching the launch parentId, and wires refresh and touch handling. selectedIndex and
 * parentId record the chosen parent and are shared by the parent click listener, refresh handler,
 * event handler and loadCourses. ChildItemListener and UnlockPriceSubscriber reach the private
 * dialog and unlock methods through static bridge methods.
 */
package com.melrato.app.activity.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.adapter.study.KnowledgeCourseAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.Course;
import com.melrato.app.bean.CourseListResponse;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.learnmap.UnlockResonse;
import com.melrato.app.bean.node.ChildNode;
import com.melrato.app.bean.node.ParentNode;
import com.melrato.app.bean.skilltree.SkillLock;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.user.GetAllAchievement;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.AchievementDialog;
import com.melrato.app.widget.dialog.LearnPathHelpDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.LearnMapApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import com.core.app.refresh.RefreshSignal;
import app.router.ScreenManager;
import app.skilltree.SkillTreeStore;
import app.skilltree.data.SkillTreeNode;
import app.util.SpUtil;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseListNewActivity extends BaseActivity {

    /**
     * Extra keys written by start and read in onCreate; PARENT, TITLE and SUBTITLE must all be
     * present or onCreate sets nothing up.
     */
    public static final String EXTRA_PARENT = "parent";
    public static final String EXTRA_TOP_PARENT = "topParent";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUBTITLE = "subtitle";
    public static final String EXTRA_SKILL_LOCK = "skillLock";
    public static final String EXTRA_IS_UNLOCK = "isUnLock";
    public static final String EXTRA_MODE = "mode";

    public TitleBar titleBar;
    public KnowledgeCourseAdapter adapter;
    public PtrFrameLayout refreshLayout;
    public RecyclerView recyclerView;
    public String subtitle;
    public String title;
    /**
     * Id of the chosen second-level node, 0 when none was passed; parent clicks and loadCourses
     * overwrite it.
     */
    public int parentId;
    public int topParentId;
    public SkillLock skillLock;
    /**
     * When false, course taps and the lock hint open the achievement dialog instead of any
     * learning action.
     */
    public boolean unlocked;
    /**
     * Passed to the adapter and checked by ChildItemListener; 2 turns course taps into
     * learn-target offers, and it defaults to 1 when the extra is absent.
     */
    public int mode;
    public LearnMapApi api;
    public SkillTree skillTree;
    /**
     * Used to pop the screen stack back to MainActivity after a learn target is chosen.
     */
    public ScreenManager dataManager = ScreenManager.getInstance();
    public int tipShowCount = 0; //每次知识点学习只弹一次解锁提示

    /**
     * Index into nodes, not an adapter position, since expanded children also occupy adapter rows;
     * -1 means no parent is selected.
     */
    public int selectedIndex = -1;
    /**
     * Parent nodes only, in skill-tree order; buildNodes appends to it without clearing it first.
     */
    public List<BaseNode> nodes = new ArrayList<>();

    /**
     * Does nothing without a skillLock. The icon is picked by the 1-based achievement id, e.g. id
     * 3 with ten icons gives array[2]; an id above the array length gives icon 0. Entries that are
     * not resources fall back to img_newton.
     */
    private void showAchievementDialog() {
        if (skillLock == null) return;
        AchievementDialog dialog = new AchievementDialog(activity);
        dialog.show();
        TypedArray ids = activity.getResources().obtainTypedArray(R.array.achievement_icons);
        int[] array = new int[ids.length()];
        for (int i = 0; i < ids.length(); i++) {
            array[i] = ids.getResourceId(i, R.drawable.img_newton);
        }
        ids.recycle();
        dialog.setIcon(skillLock.getAchievementId() <= array.length ? array[skillLock.getAchievementId() - 1] : 0, 1);
        String tile = "";
        String body = "";
        // Title and body stay empty unless the cached "getAllAchievement" JSON holds an entry
        // whose id matches the lock's achievement id.
        String jsonString = SpUtil.get(activity, "getAllAchievement", "");
        if (!TextUtils.isEmpty(jsonString)) {
            GetAllAchievement myAchievement = null;
            List<GetAllAchievement> achievementList = new Gson().fromJson(jsonString, new TypeToken<List<GetAllAchievement>>() {}.getType());
            for (GetAllAchievement achievement : achievementList) {
                // Ids are compared as strings, so achievement id 5 matches "5".
                if (achievement.getAchievement_id().equals("" + skillLock.getAchievementId())) {
                    myAchievement = achievement;
                    break;
                }
            }
            if (myAchievement != null) {
                // The chapter name comes from the raw intent extra, so the " (锁定)" suffix added to
                // the title field does not appear here.
                tile = String.format("%1$s章节已被锁定，立即获取「%2$s」解锁此章节", getIntent().getStringExtra(EXTRA_TITLE), myAchievement.getTitle());
                body = String.format("本月获得「%1$s」的具体方法：%2$s", myAchievement.getTitle(), skillLock.getDescription());
            }
        }

        dialog.setTextStr(tile, body);
    }

    /**
     * Must run after onCreate has filled mode, title, ids and api, because the adapter and the
     * initial course load read them.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle(title);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View leftView) {
                finish();
            }

            @Override
            public void onRightClick(View rightView) {
                new LearnPathHelpDialog(CourseListNewActivity.this).show();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new KnowledgeCourseAdapter(mode, parentClickListener, childItemListener, childNodeClickListener);
        recyclerView.setAdapter(adapter);
        // buildNodes also sets selectedIndex, so the preload check below depends on it running
        // first.
        adapter.setNewData(buildNodes());
        if (parentId != 0 && selectedIndex != -1) {
            // Every parent is collapsed at this point, so the nodes index equals the adapter
            // position. refreshLayout is still unassigned, but loadCourses only reads it up front
            // when the node is null or the position is -1, neither of which holds here.
            loadCourses((ParentNode) nodes.get(selectedIndex), parentId, selectedIndex);
        }

        refreshLayout = (PtrFrameLayout) findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With no selection, loadCourses is called with a null node, which only ends the
                // refresh. Otherwise the adapter position is found with indexOf, because expanded
                // children shift rows. For example, if parent 0 is expanded with 3 children,
                // parent 1 sits at position 4.
                if (nodes.isEmpty() || selectedIndex == -1) {
                    loadCourses(null, parentId, selectedIndex);
                } else {
                    loadCourses((ParentNode) nodes.get(selectedIndex), parentId, adapter.getData().indexOf(nodes.get(selectedIndex)));
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when PtrDefaultHandler reports that the recycler view can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a refresh runs, the list consumes every touch, so no row taps or scrolls
                // happen mid-reload.
                if (refreshLayout.isRefreshing()) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Keeps only the children of the top-level node whose id equals topParentId. Each child is
     * wrapped as a collapsed ParentNode with no courses yet. If the skill tree is missing or
     * nothing matches, nodes stays empty and selectedIndex stays -1, so nothing preloads.
     */
    private List<BaseNode> buildNodes() {
        if (skillTree != null && skillTree.getNodes() != null) {
            for (int i = 0; i < skillTree.getNodes().size(); i++) {
                if (skillTree.getNodes().get(i).getId() == topParentId && skillTree.getNodes().get(i).getNodes() != null) {
                    for (int j = 0; j < skillTree.getNodes().get(i).getNodes().size(); j++) {
                        //构建二级父节点
                        SkillTreeNode node = new SkillTreeNode();
                        node.skillTree = skillTree.getNodes().get(i).getNodes().get(j);
                        node.courses = new ArrayList<>();
                        node.locked = false;
                        if (parentId != 0) {
                            // The child whose id matches the launch parentId becomes the
                            // preselected parent.
                            if (node.skillTree.getId() == parentId) {
                                selectedIndex = j;
                            }
                        }
                        ParentNode parentNode = new ParentNode(new ArrayList<>(), node);
                        parentNode.setExpanded(false);
                        nodes.add(parentNode);
                    }
                }
            }
        }
        return nodes;
    }

    /**
     * Tapping an expanded parent collapses it: selectedIndex clears if it was the selected one,
     * and is set to it otherwise. Tapping a collapsed parent selects it. It then fetches courses
     * if it has no children yet, expanding on success, or else expands the cached children.
     */
    public KnowledgeCourseAdapter.ParentClickListener parentClickListener = new KnowledgeCourseAdapter.ParentClickListener() {
        @Override
        public void onParentClick(ParentNode node, int adapterPosition, int id) {
            if (node.isExpanded()) {
                //当前展开的index==所选index
                if (selectedIndex == nodes.indexOf(node)) {
                    selectedIndex = -1;
                } else  {
                    selectedIndex = nodes.indexOf(node);
                }
                adapter.collapse(adapterPosition);
                parentId = id;
            } else {
                selectedIndex = nodes.indexOf(node);
                parentId = id;
                if (node.getChildNode().size() == 0) {
                    loadCourses(node, parentId, adapterPosition);
                } else {
                    adapter.expand(adapterPosition);
                }
            }
        }
    };

    public KnowledgeCourseAdapter.ChildBindListener childItemListener = new ChildItemListener(this);

    /**
     * An early return only ends an active refresh when there is no target node or position.
     * Otherwise it requests courses for pid. A result of 1 with courses replaces the parent's
     * children and expands at position; a result of 1 with an empty list shows a toast. Any other
     * result leaves the node untouched.
     */
    private void loadCourses(@Nullable final ParentNode parentNode, int pid, int position) {
        if ((position == -1  || parentNode == null) && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
            return;
        }
        parentId = pid;
        api.getCoursesInfo(parentId)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CourseListResponse>(activity) {
                    @Override
                    public void onNext(CourseListResponse response) {
                        // The spinner is stopped before the base subscriber runs, so it ends
                        // whatever the result.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            if (response.getCourses() == null || response.getCourses().size() <= 0) {
                                App.getInstance().showToast("视频排队录制中%>_<%");
                            } else {
                                List<ChildNode> childList = new ArrayList<>();
                                for (int i = 0; i < response.getCourses().size(); i++) {
                                    childList.add(new ChildNode(response.getCourses().get(i)));
                                }
                                if (parentNode != null) {
                                    // Children are replaced, not appended, so a reload after
                                    // unlocking or event 10004 refreshes learn states in place.
                                    adapter.nodeReplaceChildData(parentNode, childList);
                                    adapter.expand(position);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        super.onError(e);
                    }
                });
    }

    /**
     * 二级集合知识点点击事件
     */
    public KnowledgeCourseAdapter.ChildClickListener childNodeClickListener = new KnowledgeCourseAdapter.ChildClickListener() {
        // Unlike ChildItemListener, this path offers the learn target for any course in an
        // unlocked chapter, whatever its learn state or the mode.
        @Override
        public void onChildClick(ChildNode child, int index) {
            final Course course = child.getCourse();
            if (!unlocked) {
                showAchievementDialog();
                return;
            }
            showLearnTargetDialog(course);
        }
    };

    /**
     * 解锁知识点
     *
     */
    private void unlockCourse(int adapterPosition, int courseId) {
        // On result 1, autoRefresh goes through onRefreshBegin, which reloads the selected parent
        // so the course shows as unlocked; any other result shows a failure toast.
        api.unlock(courseId).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<UnlockResonse>(activity) {
            @Override
            public void onNext(UnlockResonse unlockResonse) {
                super.onNext(unlockResonse);
                if (unlockResonse.getResult() == 1) {
                    refreshLayout.autoRefresh();
                } else {
                    App.getInstance().showToast("解锁失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * 新开页面各项参数对应：
     *
     * @param activity    来源页面
     * @param topParentId 顶级父节点id
     * @param parent_id   父节点id
     * @param title       标题
     * @param subtitle    副标题
     * @param unlocked    是否解锁
     */
    public static void start(Context activity, int topParentId, int parent_id, String title, String subtitle, SkillLock skillLock, boolean unlocked, int mode) {
        // skillLock travels as a Serializable extra and is read back in onCreate with
        // getSerializableExtra; mode is read with a default of 1.
        Intent intent = new Intent(activity, CourseListNewActivity.class);
        intent.putExtra(EXTRA_TOP_PARENT, topParentId);
        intent.putExtra(EXTRA_PARENT, parent_id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SUBTITLE, subtitle);
        intent.putExtra(EXTRA_SKILL_LOCK, skillLock);
        intent.putExtra(EXTRA_IS_UNLOCK, unlocked);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    /**
     * Static bridges that let ChildItemListener and UnlockPriceSubscriber reach this activity's
     * private methods.
     */
    public static void showAchievementDialog(CourseListNewActivity activity) {
        activity.showAchievementDialog();
    }

    public static void showLearnTargetDialog(CourseListNewActivity activity, Course course) {
        activity.showLearnTargetDialog(course);
    }

    public static void unlockCourse(CourseListNewActivity activity, int adapterPosition, int courseId) {
        activity.unlockCourse(adapterPosition, courseId);
    }

    /**
     * Returns the activity field inherited from BaseActivity, which is used as the Context for
     * dialogs and subscribers.
     */
    public static Context contextOf(CourseListNewActivity activity) {
        return activity.activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        Intent intent = getIntent();
        // If any of the three extras is missing, only the layout is set: api, adapter and
        // refreshLayout stay null and there is no EventBus registration.
        if (intent.hasExtra(EXTRA_PARENT) && intent.hasExtra(EXTRA_TITLE) && intent.hasExtra(EXTRA_SUBTITLE)) {
            topParentId = intent.getIntExtra(EXTRA_TOP_PARENT, 0);
            parentId = intent.getIntExtra(EXTRA_PARENT, 0);
            subtitle = intent.getStringExtra(EXTRA_SUBTITLE);
            title = intent.getStringExtra(EXTRA_TITLE);
            mode = intent.getIntExtra(EXTRA_MODE, 1);
            skillLock = (SkillLock) intent.getSerializableExtra(EXTRA_SKILL_LOCK);
            unlocked = intent.getBooleanExtra(EXTRA_IS_UNLOCK, false);
            skillTree = SkillTreeStore.load(activity);
            // A missing or zero top-level id finishes the screen, yet setup below still runs for
            // this instance.
            if (topParentId == 0) {
                finish();
            }

            if (!unlocked) {
                // The suffix is added before initViews so the title bar shows it.
                title += " (锁定)";
                findViewById(R.id.tv_lock_hint).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_lock_hint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAchievementDialog();
                    }
                });
            } else {
                findViewById(R.id.tv_lock_hint).setVisibility(View.GONE);
            }

            // Created before initViews because the preload there calls the api.
            api = ApiClient.getRetrofit().create(LearnMapApi.class);
            initViews();
            // Registered after setup so onEvent always finds nodes and the adapter ready.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        int code = event.getCode();
        //重新加载当前选中节点的课程
        if (code == 10004 && !nodes.isEmpty() && selectedIndex != -1) {
            loadCourses((ParentNode) nodes.get(selectedIndex), parentId, adapter.getData().indexOf(nodes.get(selectedIndex)));
        }

    }


    /**
     * On confirm, the course id is sent as a string. A result of 1 sets the refresh signal for
     * this activity and pops back to MainActivity; any other result keeps the user on this screen.
     */
    private void showLearnTargetDialog(final Course course) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.add_to_learn_target)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                api.chooseTarget(course.getId() + "")
                                        .compose(bindToLifecycle())
                                        .compose(RxSchedulers.applySchedulers())
                                        .subscribe(new ZXSubscriber<ApiResponse>(CourseListNewActivity.this) {
                                            @Override
                                            public void onNext(ApiResponse apiResponse) {
                                                super.onNext(apiResponse);
                                                if (apiResponse.getResult() == 1) {
                                                    RefreshSignal.getInstance().setNeedRefresh(activity, true);
                                                    dataManager.popUntil(MainActivity.class);
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                            }
                                        });
                            }
                        }
                )
                .show();
    }
}
