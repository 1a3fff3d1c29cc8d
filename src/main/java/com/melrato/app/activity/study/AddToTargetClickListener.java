/*
 * Confirm button of the add-to-learning-list dialog. It dismisses the dialog, sends the chosen
 * course id to chooseTarget through the list activity's API, binds the request to that activity's
 * lifecycle, and passes the reply to AddToTargetSubscriber, which gets this listener so it can
 * reach the activity.
 */
package com.melrato.app.activity.study;

import android.content.DialogInterface;

import com.melrato.app.bean.Course;

import app.net.error.RxSchedulers;

/**
 * “加入学习清单”对话框确定按钮监听器
 * */
public class AddToTargetClickListener implements DialogInterface.OnClickListener {
    public final CourseItemClickListener itemClickListener;
    public final Course course;

    public AddToTargetClickListener(CourseItemClickListener itemClickListener, Course course) {
        this.itemClickListener = itemClickListener;
        this.course = course;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The int id is sent as a string, so course 42 goes out as "42".
        CourseListActivity.getCourseApi(itemClickListener.activity).chooseTarget("" + course.getId())
                .compose(itemClickListener.activity.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new AddToTargetSubscriber(this, itemClickListener.activity));
    }
}
