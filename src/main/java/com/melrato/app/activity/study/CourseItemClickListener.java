/*
 * Routes taps on course list rows for CourseListActivity and reads the activity's state through
 * its static accessors. A tap first needs a valid adapter position and a remembered login; without
 * a login it shows a prompt wired to LoginPromptListener. The add icon opens a confirm dialog
 * whose buttons are CancelClickListener and AddToTargetClickListener. A row tap passes a
 * fast-click check, the chapter unlock check and a type filter. It then either starts the unlock
 * flow, which shows a tip once and otherwise runs a price query handled by CourseUnlockSubscriber,
 * or opens CourseActivity.
 */
package com.melrato.app.activity.study;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.study.course.CourseActivity;
import com.melrato.app.adapter.CourseListAdapter;
import com.melrato.app.bean.Course;
import com.melrato.app.bean.course.CourseTransPackage;
import com.melrato.app.widget.dialog.KnowledgeUnlockTipDialog;

import app.net.error.RxSchedulers;
import app.util.AnalyticsTracker;
import app.util.ClickUtils;
import app.util.SpUtil;

public class CourseItemClickListener implements CourseListAdapter.OnCourseClickListener {
    /**
     * Shared with the dialog listeners and subscribers built here, which reach the activity
     * through this field.
     */
    public final CourseListActivity activity;

    public CourseItemClickListener(CourseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCourseClick(final int position, View view) {
        // NO_POSITION means the row has no adapter position; ignore the tap before any lookup.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (!App.getInstance().isRememberLogin()) {
            new MaterialDialog.Builder(CourseListActivity.getHostContext(activity))
                    .content("为保存知识点学习进度便于您在不同设备上学习，请登录后观看")
                    .positiveText("去登录")
                    .negativeText("取消")
                    .onPositive(new LoginPromptListener(this)).show();
            return;
        }
        // The course is looked up only after the login check and is used by both the add branch
        // and the row branch.
        final Course course = CourseListActivity.getCourseAdapter(activity).getItem(position);
        switch (view.getId()) {
            //添加到我的学习目标
            case R.id.iv_add:
                // In a locked chapter the achievement dialog that explains how to unlock it
                // replaces the confirm dialog.
                if (!CourseListActivity.isUnlocked(activity)) {
                    CourseListActivity.showAchievementDialogFor(activity);
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.add_to_learn_target)
                        .setNegativeButton("取消", new CancelClickListener(this))
                        .setPositiveButton("确定", new AddToTargetClickListener(this, course))
                        .show();
                break;
            case R.id.container:
                // When ClickUtils reports a fast click, the tap is dropped before any other check
                // runs.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (!CourseListActivity.isUnlocked(activity)) {
                    CourseListActivity.showAchievementDialogFor(activity);
                    return;
                }

                // Courses of type 2 only show a toast and are neither opened nor unlocked.
                if (course.getType() == 2) {
                    App.getInstance().showIconToast(App.getInstance().getString(R.string.toast_text_1), Toast.LENGTH_SHORT);
                    return;
                }

                if (course.getLearnState() == Course.LearnState.LOCKED) {
                    AnalyticsTracker.instance.trackEvent(activity, "知识点_3级知识点列表_解锁_点击");
                    // The tip shows only when the stored preference, which defaults to true,
                    // allows it and this activity's counter is still 0. The increment then sends
                    // later taps on locked courses straight to the price query for the life of
                    // this activity instance.
                    if (SpUtil.getBoolean(activity, "show_knowledge_unlock_tip_dialog", true) && CourseListActivity.getTipShownCount(activity) == 0) {
                        KnowledgeUnlockTipDialog unlockTipDialog = new KnowledgeUnlockTipDialog(activity);
                        unlockTipDialog.show();
                        CourseListActivity.incrementTipShownCount(activity);
                    } else {
                        CourseListActivity.getCourseApi(activity).getPrice(course.getId())
                                .compose(activity.bindToLifecycle())
                                .compose(RxSchedulers.applySchedulers())
                                .subscribe(new CourseUnlockSubscriber(this, CourseListActivity.getActivityContext(activity), position, course));
                    }
                } else {
                    // Locked chapters returned earlier, so courseTitle here is the plain form, for
                    // example "Optics - Lenses" without the lock suffix.
                    CourseTransPackage courseTransPackage = new CourseTransPackage();
                    courseTransPackage.setTop_parent_id(CourseListActivity.getTopParentId(activity));
                    courseTransPackage.setParent_id(CourseListActivity.getParentId(activity));
                    courseTransPackage.setId(course.getId());
                    // course.getVideo() must be non-null for any course that reaches this branch.
                    courseTransPackage.setProgress(course.getVideo().getProgress());
                    courseTransPackage.setCourse_name(course.getText());
                    courseTransPackage.setParent_name(CourseListActivity.getCourseTitle(activity));
                    CourseActivity.start(activity, courseTransPackage);
                }
                break;
        }
    }
}
