/*
 * Handles the price reply for a locked course. After the base handling, a result of 1 formats the
 * required amount into the unlock_proton string and shows an UnLockDialog of type 1. Its confirm
 * button goes to UnlockConfirmListener, which reads this subscriber's position and course to
 * request the unlock. Other results show nothing here.
 */
package com.melrato.app.activity.study;

import android.content.Context;

import com.melrato.app.R;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.Course;
import com.melrato.app.bean.learnmap.LearnPriceResponse;
import com.melrato.app.widget.dialog.UnLockDialog;

/**
 * 点击受限视频的锁之后去查价格的订阅者回调
 * */
public class CourseUnlockSubscriber extends ZXSubscriber<LearnPriceResponse> {
    /**
     * Public so that UnlockConfirmListener can reach the activity, position and course once the
     * dialog is confirmed.
     */
    public final CourseItemClickListener itemClickListener;
    public final int position;
    public final Course course;

    public CourseUnlockSubscriber(CourseItemClickListener itemClickListener, Context context, int position, Course course) {
        super(context);
        this.itemClickListener = itemClickListener;
        this.position = position;
        this.course = course;
    }

    @Override
    public void onNext(LearnPriceResponse response) {
        super.onNext(response);
        if (response.getResult() == 1) {
            String subtitle = String.format(itemClickListener.activity.getString(R.string.unlock_proton), response.getNeedProton());
            UnLockDialog unlockDialog = new UnLockDialog(itemClickListener.activity)
                    .setType(1)
                    .setSubtitle(subtitle)
                    .setListener(new UnlockConfirmListener(this));
            unlockDialog.show();
        }
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
    }
}
