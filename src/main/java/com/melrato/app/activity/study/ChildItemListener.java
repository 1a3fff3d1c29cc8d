/*
 * Routes a tap on a child course row in the knowledge course list to one outcome. The outcomes are
 * a login prompt, the achievement dialog for a locked chapter, a learn-target offer, a toast, the
 * paid-unlock flow, or opening the course player. It reads state from the owning
 * CourseListNewActivity, including lock flag, mode, ids, title and api, and it increments
 * tipShowCount there. For a locked course it requests a price and hands the result to
 * UnlockPriceSubscriber, which can then call back into the activity to unlock.
 */
package com.melrato.app.activity.study;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.study.course.CourseActivity;
import com.melrato.app.adapter.study.KnowledgeCourseAdapter;
import com.melrato.app.bean.Course;
import com.melrato.app.bean.course.CourseTransPackage;
import com.melrato.app.bean.node.ChildNode;
import com.melrato.app.widget.dialog.KnowledgeUnlockTipDialog;

import app.net.error.RxSchedulers;
import app.util.AnalyticsTracker;
import app.util.ClickUtils;
import app.util.SpUtil;

public class ChildItemListener implements KnowledgeCourseAdapter.ChildBindListener {
    /**
     * Owning screen whose fields drive every branch below; it must be the same instance that hosts
     * the adapter, since tipShowCount is changed on it.
     */
    public final CourseListNewActivity activity;

    public ChildItemListener(CourseListNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildBind(ChildNode child, int adapterPosition, BaseViewHolder viewHolder) {
        // The login check runs before the fast-click throttle, so a logged-out user gets the
        // prompt on every tap, however rapid.
        if (!App.getInstance().isRememberLogin()) {
            new MaterialDialog.Builder(CourseListNewActivity.contextOf(activity))
                    .content("为保存知识点学习进度便于您在不同设备上学习，请登录后观看")
                    .positiveText("去登录")
                    .negativeText("取消")
                    .onPositive(new LoginPromptListener(this)).show();
        } else {
            final Course course = child.getCourse();
            // Taps that ClickUtils.isFastClick rejects return here with no dialog and no
            // navigation.
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Branch order matters: a locked chapter wins over mode. In mode 2, finished or
            // force-finished courses do nothing and others get the learn-target offer. Otherwise,
            // type 2 courses only show a toast.
            if (!activity.unlocked) {
                CourseListNewActivity.showAchievementDialog(activity);
            } else if (activity.mode == 2) {
                if(course.getLearnState()!=Course.LearnState.FINISHED && course.getLearnState()!=Course.LearnState.FINISHED_FORCE)
                CourseListNewActivity.showLearnTargetDialog(activity, course);
            } else {
                if (course.getType() == 2) {
                    App.getInstance().showToastResIcon(R.string.toast_text_1, Toast.LENGTH_SHORT);
                } else {
                    handleCourseClick(adapterPosition, course);
                }
            }
        }
    }

    private void handleCourseClick(int adapterPosition, Course course) {
        // Locked course: the preference defaults to true when unset, and tipShowCount starts at 0,
        // so the first locked tap on this screen shows the tip dialog instead of a price. Every
        // later tap, or any tap once the preference is false, requests the price.
        if (course.getLearnState() == Course.LearnState.LOCKED) {
            AnalyticsTracker.instance.trackEvent(activity, "知识点_3级知识点列表_解锁_点击");
            if (SpUtil.get(activity, "show_knowledge_unlock_tip_dialog", true) && activity.tipShowCount == 0) {
                    new KnowledgeUnlockTipDialog(activity).show();
                    activity.tipShowCount++;
            } else {
                // The price request is bound to the activity lifecycle, and the subscriber keeps
                // the adapter position and course captured at tap time.
                activity.api.getPrice(course.getId())
                        .compose(activity.bindToLifecycle())
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new UnlockPriceSubscriber(this, CourseListNewActivity.contextOf(activity), adapterPosition, course));
            }
        } else {
            // Any state other than LOCKED opens the player, passing the chapter ids, current video
            // progress and parent title. course.getVideo() must be non-null here.
            CourseTransPackage ctp = new CourseTransPackage();
            ctp.setTop_parent_id(activity.topParentId);
            ctp.setParent_id(activity.parentId);
            ctp.setId(course.getId());
            ctp.setProgress(course.getVideo().getProgress());
            ctp.setCourse_name(course.getText());
            ctp.setParent_name(activity.title);

            CourseActivity.start(activity, ctp);
        }
    }

    /**
     * Positive button of the login prompt: dismisses the dialog, then launches login from the
     * owning activity.
     */
    public static class LoginPromptListener implements MaterialDialog.SingleButtonCallback {
        public final ChildItemListener childItemListener;

        public LoginPromptListener(ChildItemListener childItemListener) {
            this.childItemListener = childItemListener;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
            NewLoginActivity.launch(childItemListener.activity);
        }
    }
}
