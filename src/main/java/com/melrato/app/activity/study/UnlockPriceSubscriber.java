/*
 * Receives the price for unlocking a locked course and, on result 1, shows an UnLockDialog whose
 * subtitle formats the needed proton count into R.string.unlock_proton. Confirming the dialog logs
 * an analytics event and asks the activity to unlock the course, which reloads the list on
 * success. It keeps the listener, whose activity it uses, plus the adapter position and course
 * from the original tap.
 */
package com.melrato.app.activity.study;

import android.content.Context;
import android.view.View;

import com.melrato.app.R;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.Course;
import com.melrato.app.bean.learnmap.LearnPriceResponse;
import com.melrato.app.widget.dialog.UnLockDialog;

import app.util.AnalyticsTracker;

public class UnlockPriceSubscriber extends ZXSubscriber<LearnPriceResponse> {
    public final ChildItemListener childItemListener;
    public final int position;
    public final Course course;

    public UnlockPriceSubscriber(ChildItemListener childItemListener, Context context, int position, Course course) {
        super(context);
        this.childItemListener = childItemListener;
        this.position = position;
        this.course = course;
    }

    @Override
    public void onNext(LearnPriceResponse learnPriceResponse) {
        // The base handling runs before the dialog; results other than 1 show no dialog.
        super.onNext(learnPriceResponse);
        if (learnPriceResponse.getResult() == 1) {
            new UnLockDialog(childItemListener.activity)
                    .setType(1)
                    .setSubtitle(String.format(childItemListener.activity.getString(R.string.unlock_proton), learnPriceResponse.getNeedProton()))
                    .setListener(new UnlockConfirmListener(this))
                    .show();
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }

    /**
     * Confirm handler that reads the activity, position and course from the subscriber that
     * created it.
     */
    public static class UnlockConfirmListener implements UnLockDialog.OnUnlockConfirmListener {
        public final UnlockPriceSubscriber subscriber;

        public UnlockConfirmListener(UnlockPriceSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onClick(View view) {
            AnalyticsTracker.instance.trackEvent(this.subscriber.childItemListener.activity, "知识点_强制解锁弹窗_确定_点击");
            CourseListNewActivity.unlockCourse(this.subscriber.childItemListener.activity, this.subscriber.position, this.subscriber.course.getId());
        }
    }
}
