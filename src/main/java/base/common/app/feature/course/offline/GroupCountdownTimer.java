/*
 * Wraps CountDownTimer so ticks reach the listener only while the page is open. The activity is
 * held weakly, so a running timer does not keep a closed page alive.
 */
package base.common.app.feature.course.offline;

import android.app.Activity;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

/**
 * 拼团倒计时：每次计时回调给 TickListener；页面已关闭时自行取消，不再更新界面
 */
public class GroupCountdownTimer extends CountDownTimer {

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final WeakReference<Activity> activityRef;
    private final TickListener listener;

    public GroupCountdownTimer(long millisInFuture, long countDownInterval, Activity activity, TickListener listener) {
        super(millisInFuture, countDownInterval);
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    private boolean isPageGone() {
        Activity activity = activityRef.get();
        return activity == null || activity.isFinishing();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (isPageGone()) {
            // Stops further ticks once the page is gone; after cancel, onFinish does not run
            // either.
            cancel();
            return;
        }
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        // A page closed between the last tick and the end gets no finish callback.
        if (!isPageGone()) {
            listener.onFinish();
        }
    }
}
