/*
 * Shows one course as two switchable pages, a video fragment and an exercise fragment, under a
 * title bar whose switch picks the page. onCreate takes the course package from saved state or,
 * failing that, from the launch intent, and finishes at once if neither has one. It then copies
 * the package ids and looks up the matching top, parent and leaf titles in the locally stored
 * skill tree; those titles become the path handed to the exercise fragment. While the activity is
 * alive it is registered on EventBus. A ShareParams event starts a share whose success fetches
 * awards, shown as one toast every two seconds. An event with code 10009 writes this course as
 * study progress for the current subject.
 */
package com.melrato.app.activity.study.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.Award;
import com.melrato.app.bean.AwardResponse;
import com.melrato.app.bean.course.CourseTransPackage;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.LearnPathHelpDialog;
import com.umeng.socialize.UMShareAPI;

import com.umeng.socialize.bean.SHARE_MEDIA;
import app.api.ShareTaskApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.share.ShareCallback;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.skilltree.SkillTreeStore;
import app.subject.SubjectRepository;
import app.util.AnalyticsTracker;
import app.util.Logger2;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 课程详情页
 * 包含课程的视频播放和刷题
 */
public class CourseActivity extends BaseActivity implements CourseVideoFrag.OnOrientationChangeListener {

    /**
     * Key used both for the launch intent extra and for the saved instance state, so a recreated
     * activity restores the same package it was started with.
     */
    public final static String EXTRA_COURSE_TRANS_PACKAGE = "course_trans_package";

    public TitleBar titleBar;
    /**
     * Index into fragments of the page now shown; it starts at 0, the video page that initViews
     * adds first.
     */
    public int currentIndex;
    /**
     * Filled in initViews with the video fragment at index 0 and the exercise fragment at index 1,
     * matching the switch indexes 0 and 1.
     */
    public List<Fragment> fragments;

    /**
     * courseId and leafId are both taken from transPackage.getId() in onCreate.
     */
    public int courseId;
    public int topParentId;
    public int parentId;
    public int leafId;
    /**
     * Each title stays null when its id is not found in the stored tree or no tree is stored.
     */
    public String topTitle;
    public String parentTitle;
    public String leafTitle;
    public CourseTransPackage transPackage;
    /**
     * Awards from the latest reward response; awardSubscription walks them one per timer tick,
     * with awardIndex as the cursor.
     */
    public List<Award> awards;
    public Subscription awardSubscription;
    public int awardIndex;

    /**
     * 为课程分享请求领取奖励
     */
    private void loadAwards() {
        //如果分享成功回调中尝试请求服务器获取奖励
        ApiClient.getRetrofit().create(ShareTaskApi.class).getShareVideoAward(courseId + "")
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<AwardResponse>io_main())
                .subscribe(new ZXSubscriber<AwardResponse>(activity) {
                    @Override
                    public void onNext(AwardResponse response) {
                        super.onNext(response);
                        // Only a result of 1 that carries at least one award starts the toast
                        // sequence; any other response goes no further than ZXSubscriber's own
                        // handling.
                        if (response.getResult() == 1) {
                            if (response.getAwards().size() > 0) {
                                awards = response.getAwards();
                                // A sequence still running is cancelled first, so two timers never
                                // advance the same awardIndex.
                                if (awardSubscription != null && !awardSubscription.isUnsubscribed()) {
                                    awardSubscription.unsubscribe();
                                }
                                awardIndex = 0;
                                // Ticks at 0 s, 2 s, 4 s and so on. For three awards, toasts
                                // appear at 0, 2 and 4 s and the tick at 6 s cancels the timer.
                                // bindToLifecycle also ends it with the activity's lifecycle.
                                awardSubscription = Observable.interval(0, 2, TimeUnit.SECONDS)
                                        .compose(bindToLifecycle())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<Long>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                                awardSubscription.unsubscribe();
                                            }

                                            @Override
                                            public void onNext(Long time) {
                                                // Once the cursor is past the last award, the timer
                                                // is cancelled and this tick shows nothing.
                                                if (awardIndex >= awards.size() && !awardSubscription.isUnsubscribed()) {
                                                    awardSubscription.unsubscribe();
                                                    return;
                                                }

                                                Award award = awards.get(awardIndex);
                                                App.getInstance().showZhixinToastIcon(award.getDes(), Toast.LENGTH_SHORT);
                                                awardIndex++;
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to UMShareAPI so the share started from onAuthEvent can deliver
        // its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        // Saved state is checked before the intent, so a recreated activity keeps the package it
        // had before.
        if (savedInstanceState != null && savedInstanceState.getParcelable(EXTRA_COURSE_TRANS_PACKAGE) != null) {
            transPackage = savedInstanceState.getParcelable(EXTRA_COURSE_TRANS_PACKAGE);
        } else if (getIntent().getExtras() != null) {
            transPackage = getIntent().getParcelableExtra(EXTRA_COURSE_TRANS_PACKAGE);
        }
        // Without a package there is no course id to work with, so the activity closes before any
        // view is built or EventBus registration happens.
        if (transPackage == null) {
            finish();
            return;
        }

        courseId = transPackage.getId();
        topParentId = transPackage.getTop_parent_id();
        parentId = transPackage.getParent_id();
        leafId = transPackage.getId();

        // Walks up to three levels of the stored tree. A title is set whenever its id matches, so
        // with duplicate ids the last match wins.
        SkillTree model = SkillTreeStore.load(activity);
        if (model != null) {
            //遍历树结构，保存当前topParent、parent、leaf的名称
            for (SkillTree topItem : model.getNodes()) {
                if (topParentId == topItem.getId()) {
                    topTitle = topItem.getText();
                }
                if (topItem.getNodes() == null) {
                    continue;
                }
                for (SkillTree midItem : topItem.getNodes()) {
                    if (parentId == midItem.getId()) {
                        parentTitle = midItem.getText();
                    }
                    for (SkillTree endItem : midItem.getNodes()) {
                        if (leafId == endItem.getId()) {
                            leafTitle = endItem.getText();
                        }
                    }
                }

            }
        }
        Logger2.log(String.format("%s, %s, %s", topTitle, parentTitle, leafTitle));

        // Must run after the tree lookup, because the exercise fragment receives the titles found
        // above as its path.
        initViews();

        // 注册EventBus
        EventBus.getDefault().register(this);

        AnalyticsTracker.instance.trackEvent(this, "知识点_知识点视频播放页面_进入");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before posting, so this activity does not receive its own code 10005 event;
        // other subscribers learn that it is being destroyed.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new Event<>(10005));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key is passed to the video fragment's handler and reported as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragments.get(0) instanceof CourseVideoFrag) {
                ((CourseVideoFrag) fragments.get(0)).handleBackPressed();
            }
            return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the package under the same key onCreate checks first, so the course survives
        // recreation.
        outState.putParcelable(EXTRA_COURSE_TRANS_PACKAGE, transPackage);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        // 切换样式
        titleBar.setMode(TitleBar.Mode.SWITCH);
        // The right button opens the learning path help dialog. The left button casts fragment 0
        // to the video page, hides its comment input, then closes the activity.
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onRightClick(View v) {
                LearnPathHelpDialog dialog = new LearnPathHelpDialog(CourseActivity.this);
                dialog.show();
            }

            @Override
            public void onLeftClick(View v) {
                ((CourseVideoFrag) fragments.get(0)).hideCommentInput();
                finish();
            }
        });

        //添加两个切换按钮"视频","习题"
        titleBar.setSwitchTexts("视频", "习题", 0);
        // The switch index maps directly onto the fragments list: 0 is video, 1 is exercises.
        titleBar.setSwitchListener(new TitleBar.OnSwitchListener() {
            @Override
            public void onSwitch(int which) {
                showFragment(which);
            }
        });

        fragments = new ArrayList<>();

        // The video fragment receives the whole launch extras bundle, including the course
        // package.
        fragments.add(CourseVideoFrag.newInstance(getIntent().getExtras()));

        Bundle args = new Bundle();
        args.putInt("id", courseId);
        // Top, parent and leaf titles in that order; any entry is null where the tree lookup found
        // no match.
        String[] path = {topTitle, parentTitle, leafTitle};

        // The exercise fragment is created here but is only added to the container the first time
        // showFragment selects it.
        fragments.add(CourseExerciseFrag.newInstance(path, transPackage.getId() + "", 0));

        //给Fragment的容器添加一个默认显示的fragment
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragments.get(0)).show(fragments.get(0)).commitAllowingStateLoss();
    }

    /**
     * 展示fragment
     * @param index
     */
    private void showFragment(int index) {
        // Selecting the page already shown does nothing. Hiding instead of removing keeps both
        // fragments added once they have been shown.
        if (currentIndex != index) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragments.get(currentIndex));
            currentIndex = index;
            // A fragment is added only on its first display; later switches just show it again.
            if (!fragments.get(currentIndex).isAdded()) {
                ft.add(R.id.container, fragments.get(currentIndex));
            }
            // commitAllowingStateLoss lets the switch commit even after state was saved, at the
            // price of the change not being restored if the activity is recreated.
            ft.show(fragments.get(currentIndex)).commitAllowingStateLoss();
        }
    }

    /**
     * Launches the course page for the given package through createIntent.
     */
    public static void start(Context context, CourseTransPackage transPackage) {
        context.startActivity(createIntent(context, transPackage));
    }

    @Override
    public void onOrientationChanged(boolean portrait) {
        // Called by CourseVideoFrag when orientation changes; in landscape the title bar is
        // removed from layout, so it takes no space.
        if (portrait) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the package under EXTRA_COURSE_TRANS_PACKAGE, the key onCreate reads back.
     */
    public static Intent createIntent(Context context, CourseTransPackage transPackage) {
        Intent intent = new Intent(context, CourseActivity.class);
        Bundle b = new Bundle();
        b.putParcelable(EXTRA_COURSE_TRANS_PACKAGE, transPackage);
        intent.putExtras(b);
        return intent;
    }

    /**
     * A posted ShareParams object starts a share through ShareHelper. Only a successful share asks
     * the server for awards, and a failure is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthEvent(ShareParams params) {
        ShareHelper.share(this, new ShareCallback() {
            @Override
            public void onSuccess(SHARE_MEDIA platform) {
                loadAwards();
            }

            @Override
            public void onFailure(SHARE_MEDIA platform, Throwable t) {
            }
        }, new ShareExecutor(params));

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Event msg) {

        // Only code 10009 is handled here; every other event code is ignored.
        if (msg.getCode() == 10009) {

            // Progress is saved only when the package has a positive top parent id and a non-empty
            // course name.
            if (transPackage != null && transPackage.getTop_parent_id() > 0 && !TextUtils.isEmpty(transPackage.getCourse_name())) {
                // Top parent id, parent id and name joined by commas, e.g. 3, 12 and Intro give
                // "3,12,Intro". The key is study_ plus the lower-cased current subject plus
                // _progress.
                String current = String.format("%d,%d,%s", transPackage.getTop_parent_id(), transPackage.getParent_id(), transPackage.getCourse_name());
                SpUtil.putString(activity, "study_" + SubjectRepository.getCurrentSubject().getSubject().toLowerCase() + "_progress", current);
            }

        }
    }
}
