package com.melrato.app.activity.study;

import android.view.View;

import com.melrato.app.widget.dialog.UnLockDialog;

import app.util.AnalyticsTracker;

/**
 * On confirm, the click is tracked, then the course unlock is requested through the activity.
 * Success refreshes the list.
 */
public class UnlockConfirmListener implements UnLockDialog.OnUnlockConfirmListener {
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
