/*
 * Shows the courses under one parent id, loaded through LearnMapApi into a RecyclerView with
 * pull-to-refresh. launch packs ids, titles, a SkillLock and an unlock flag into the intent.
 * onCreate sets up the screen only when the parent, title and subtitle extras all exist: it builds
 * the API, then the views, then registers on EventBus, and a delayed auto-refresh makes the first
 * load. CourseItemClickListener handles taps and reads this activity's fields through the static
 * accessors at the bottom. The list reloads after an event with code 10004 or after a successful
 * unlock.
 */
package com.melrato.app.activity.study;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.CourseListAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.CourseListResponse;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.learnmap.UnlockResonse;
import com.melrato.app.bean.skilltree.SkillLock;
import com.melrato.app.bean.user.GetAllAchievement;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.AchievementDialog;
import com.melrato.app.widget.dialog.LearnPathHelpDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.LearnMapApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.util.SpUtil;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程列表容器页
 */
public class CourseListActivity extends BaseActivity {
    /**
     * Extra keys shared by launch and onCreate; onCreate needs only parentKey, titleKey and
     * subtitleKey to be present.
     */
    public static final String parentKey = "parent";
    public static final String topParentKey = "topParent";
    public static final String titleKey = "title";
    public static final String subtitleKey = "subtitle";
    public static final String skillLockKey = "skillLock";
    public static final String isUnLockKey = "isUnLock";
    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public PtrFrameLayout refreshLayout;
    public CourseListAdapter courseAdapter;
    public LearnMapApi courseApi;
    public SkillLock skillLock;
    public String subtitle;
    /**
     * Read from the intent and false when missing. It adds the lock suffix to the title and, in
     * the click listener, blocks adding and opening courses.
     */
    public boolean unlocked;
    /**
     * Both default to 0 when their extras are absent. parentId selects the courses to fetch;
     * topParentId is only passed on to CourseActivity.
     */
    public int topParentId, parentId;
    public String courseTitle;
    /**
     * Created during field initialization, before onCreate, so it already exists when initViews
     * attaches it to the adapter.
     */
    public CourseListAdapter.OnCourseClickListener itemClickListener = new CourseItemClickListener(this);
    /**
     * Counted per activity instance, so every new launch starts again at 0, and the click listener
     * shows the unlock tip only while it is 0.
     */
    public int tipShownCount = 0; //标记知识点解锁提示框是否已经显示

    /**
     * courseTitle and courseApi must be set first, because the title is applied here and the
     * scheduled auto-refresh calls loadCourses on courseApi.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setTitle(courseTitle);
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick(View view) {
                LearnPathHelpDialog learnPathHelpDialog = new LearnPathHelpDialog(CourseListActivity.this);
                learnPathHelpDialog.show();
            }

            @Override
            public void onLeftClick(View view) {
                CourseListActivity.this.finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        courseAdapter = new CourseListAdapter(this);
        recyclerView.setAdapter(courseAdapter);
        courseAdapter.setListener(itemClickListener);
        refreshLayout = findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is judged on recyclerView rather than the passed content view, so a
                // refresh can start only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCourses();
            }
        });
        // The first load comes from this auto-refresh: after 150 ms it shows the header and
        // reaches onRefreshBegin, which calls loadCourses.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    private void loadCourses() {
        courseApi.getCoursesInfo(parentId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CourseListResponse>(activity) {
                    @Override
                    public void onNext(CourseListResponse response) {
                        // The header is closed first in both onNext and onError, so it retracts
                        // whatever the reply is.
                        refreshLayout.refreshComplete();
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            // A null or empty list shows a toast and closes the screen; a result
                            // other than 1 leaves the current list unchanged.
                            if (response.getCourses() != null && response.getCourses().size() > 0) {
                                courseAdapter.setCourses(response.getCourses());
                            } else {
                                App.getInstance().showToast("视频排队录制中%>_<%");
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        refreshLayout.refreshComplete();
                        super.onError(t);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        Intent intent = getIntent();
        // If any of the three extras is missing, nothing below runs: courseApi stays null, the
        // views get no setup and no EventBus registration is made.
        if (intent.hasExtra(parentKey) && intent.hasExtra(titleKey) && intent.hasExtra(subtitleKey)) {
            topParentId = intent.getIntExtra(topParentKey, 0);
            parentId = intent.getIntExtra(parentKey, 0);
            subtitle = intent.getStringExtra(subtitleKey);
            // For example, title "Optics" and subtitle "Lenses" give "Optics - Lenses", and a
            // locked chapter makes it "Optics - Lenses (锁定)".
            courseTitle = intent.getStringExtra(titleKey) + " - " + subtitle;
            // This may be null, and then showAchievementDialog returns without showing anything.
            skillLock = (SkillLock) intent.getSerializableExtra(skillLockKey);
            unlocked = intent.getBooleanExtra(isUnLockKey, false);

            if (unlocked) {
                findViewById(R.id.tv_lock_hint).setVisibility(View.GONE);
            } else {
                courseTitle += " (锁定)";
                findViewById(R.id.tv_lock_hint).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_lock_hint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAchievementDialog();
                    }
                });
            }

            // Must come before initViews, whose scheduled refresh uses courseApi.
            courseApi = ApiClient.getRetrofit().create(LearnMapApi.class);

            initViews();

            // Registration comes last, so onCourseEvent only runs after the fields and views are
            // ready.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不调用父类实现，不保存界面状态
    }

    /**
     * Writes all six extras under the keys above. onCreate accepts the intent because the parent,
     * title and subtitle keys are always present.
     */
    public static void launch(Context context, int topParentId, int parentId, String title, String subtitle, SkillLock skillLock, boolean isUnLock) {
        Intent intent = new Intent(context, CourseListActivity.class);
        intent.putExtra(topParentKey, topParentId);
        intent.putExtra(parentKey, parentId);
        intent.putExtra(titleKey, title);
        intent.putExtra(subtitleKey, subtitle);
        intent.putExtra(skillLockKey, skillLock);
        intent.putExtra(isUnLockKey, isUnLock);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseEvent(Event event) {
        // Only code 10004 reloads the list; any other event is ignored. EventBus delivers it on
        // the main thread, so the list can be touched directly.
        if (event.getCode() == 10004) {
            loadCourses();
        }
    }

    /**
     * A result of 1 reloads the whole list from the server to show the new lock state. Any other
     * result shows a failure toast, and errors get only the base handling.
     */
    private void unlockCourse(final int position, int courseId) {
        courseApi.unlock(courseId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UnlockResonse>(activity) {
                    @Override
                    public void onNext(UnlockResonse resonse) {
                        super.onNext(resonse);
                        if (resonse.getResult() == 1) {
                            loadCourses();
                        }else {
                            App.getInstance().showToast("解锁失败");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
    }

    private void showAchievementDialog() {
        // With no SkillLock from the intent, no dialog is shown at all.
        if (skillLock==null) return;
        AchievementDialog achievementDialog = new AchievementDialog(activity);
        achievementDialog.show();

        TypedArray icons = activity.getResources().obtainTypedArray(R.array.achievement_icons);
        int[] resIds = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++) {
            // Entries of the icon array that are not resources fall back to img_newton.
            resIds[i] = icons.getResourceId(i, com.melrato.app.R.drawable.img_newton);
        }
        icons.recycle();
        // Achievement ids are one-based: id 3 picks resIds[2], and an id above the array length
        // gives icon 0.
        achievementDialog.setIcon(skillLock.getAchievementId()<=resIds.length?resIds[skillLock.getAchievementId()-1]:0, 1);
        String achievementName = "";
        String howTitle = "";
        // The achievement list is read as JSON cached in preferences; with no cache, or with no
        // matching entry, both texts are set empty.
        String json = SpUtil.getString(activity,"getAllAchievement","");
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            List<GetAllAchievement> getAllAchievementList = gson.fromJson(json,new TypeToken<List<GetAllAchievement>>(){}.getType());
            GetAllAchievement getAllAchievement = null;
            for (GetAllAchievement getAchievementItem:getAllAchievementList) {
                // Ids are compared as strings, so achievement_id "3" matches getAchievementId() 3.
                if(getAchievementItem.getAchievement_id().equals(""+skillLock.getAchievementId())){
                    getAllAchievement = getAchievementItem;
                    break;
                }
            }
            if(getAllAchievement!=null) {
                achievementName = getAllAchievement.getTitle();
                howTitle = skillLock.getDescription();

                // The first text uses the raw title extra rather than courseTitle, so it has no
                // subtitle or lock suffix. The second text names the achievement and how to get it
                // from the SkillLock description.
                achievementDialog.setTextStr(String.format("%1$s章节已被锁定，立即获取「%2$s」解锁此章节", getIntent().getStringExtra(titleKey), achievementName), String.format("本月获得「%1$s」的具体方法：%2$s", achievementName, howTitle));
            }else {
                achievementDialog.setTextStr("", "");
            }
        }else {
            achievementDialog.setTextStr("", "");
        }
    }

    /**
     * These static bridges let the click listener and subscribers in this package read this
     * activity's fields and call its private methods.
     */
    public static void showAchievementDialogFor(CourseListActivity activity) {
        activity.showAchievementDialog();
    }

    public static LearnMapApi getCourseApi(CourseListActivity activity) {
        return activity.courseApi;
    }

    public static int getTopParentId(CourseListActivity activity) {
        return activity.topParentId;
    }

    public static int getParentId(CourseListActivity activity) {
        return activity.parentId;
    }

    public static String getCourseTitle(CourseListActivity activity) {
        return activity.courseTitle;
    }

    public static CourseListAdapter getCourseAdapter(CourseListActivity activity) {
        return activity.courseAdapter;
    }

    public static Context getHostContext(CourseListActivity activity) {
        return activity.activity;
    }

    public static boolean isUnlocked(CourseListActivity activity) {
        return activity.unlocked;
    }

    public static int getTipShownCount(CourseListActivity activity) {
        return activity.tipShownCount;
    }

    public static int incrementTipShownCount(CourseListActivity activity) {
        // Post-increment returns the old value: the first call returns 0 and leaves the count at
        // 1.
        return activity.tipShownCount++;
    }

    public static Context getActivityContext(CourseListActivity activity) {
        return activity.activity;
    }

    public static void unlockCourseFor(CourseListActivity activity, int position, int courseId) {
        activity.unlockCourse(position, courseId);
    }
}
