/*
 * Keeps a 600-second window around playback for a SyncTarget. A seek sets the window from 20
 * seconds before the position. Once started, a main-thread timer ticking each second moves the
 * window to the current position whenever fewer than 20 seconds remain. setTarget plus a seek or
 * setWindow must come first, and stopSyncing clears the target and window.
 */
package app.live.danmu;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 弹幕同步器
 */
public class DanmuSyncer implements SeekListener {

    /**
     * 窗体长度
     */
    public static final long WINDOW_SIZE = 10 * 60;

    /**
     * Bounds are in seconds; a windowEnd of 0 means no window yet, and the timer then does
     * nothing.
     */
    public long windowStart;
    public long windowEnd;
    public SyncTarget target;

    public Subscription subscription;

    @Override
    public void seek(long ms) {
        syncWindow(ms);
    }

    /**
     * 开始同步
     */
    public void startSyncing() {
        // Calling again while the subscription is active keeps the existing timer.
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Long aLong) {
                            if (target == null) {
                                return;
                            }
                            //播放位置距窗体末尾不足20秒时，把窗体移到当前位置
                            if (windowEnd > 0 && windowEnd - target.getPosition() / 1000 < 20) {
                                // Example: window 75 to 675 and position 656000 ms leave 19
                                // seconds, so the window becomes 656 to 1256.
                                windowStart = target.getPosition() / 1000;
                                windowEnd = windowStart + WINDOW_SIZE;
                                target.setWindow(windowStart, windowEnd);
                            }
                        }
                    });
        }
    }


    /**
     * 停止同步
     */
    public void stopSyncing() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        windowStart = 0;
        windowEnd = 0;
        target = null;
    }

    /**
     * 按播放位置同步一次窗体
     */
    private void syncWindow(long ms) {
        if (target == null) {
            return;
        }
        // Example: a seek to 95000 ms gives 75 to 675; seeks under 20 seconds clamp the start to
        // 0.
        windowStart = ms / 1000 - 20;
        if (windowStart < 0) {
            windowStart = 0;
        }
        windowEnd = windowStart + WINDOW_SIZE;
        target.setWindow(windowStart, windowEnd);
    }

    /**
     * Updates only the local bounds the timer checks; the target is not told.
     */
    public void setWindow(long windowStart, long windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public void setTarget(SyncTarget target) {
        this.target = target;
    }

    public interface SyncTarget {
        /**
         * 设置窗体的位置
         */
        public void setWindow(long windowStart, long windowEnd);

        /**
         * 获得视频正在播放的位置
         */
        public long getPosition();
    }
}
