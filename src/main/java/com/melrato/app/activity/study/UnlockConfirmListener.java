/*
 * Confirm button of the forced-unlock dialog. It logs an analytics event and then asks the course
 * list activity to unlock the course the price subscriber was built for. That activity reloads the
 * list when the server reports success.
 */
package com.melrato.app.activity.study;

import android.view.View;

import com.melrato.app.widget.dialog.UnLockDialog;

import app.util.AnalyticsTracker;

/**
 * 强制解锁弹窗点击确定的监听器
 * */
public class UnlockConfirmListener implements UnLockDialog.OnUnlockConfirmListener {
    public final CourseUnlockSubscriber subscriber;

    public UnlockConfirmListener(CourseUnlockSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.instance.trackEvent(subscriber.itemClickListener.activity, "知识点_强制解锁弹窗_确定_点击");
        CourseListActivity.unlockCourseFor(subscriber.itemClickListener.activity, subscriber.position, subscriber.course.getId());
    }
}
