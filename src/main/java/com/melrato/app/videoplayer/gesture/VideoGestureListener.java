/*
 * Classifies gestures reported by a GestureDetector and forwards them to the
 * OnVideoGestureListener callback. onDown sets firstTouch, and the first scroll of a gesture fixes
 * its mode until the next down. Horizontal drags become seek fractions; vertical drags become
 * volume on the right half and brightness on the left half. Single and double taps pass straight
 * through to the callback.
 */
package com.melrato.app.videoplayer.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

    public  boolean volumeControl;
    public  boolean toSeek;
    public boolean firstTouch;

    public int width;
    public int height;

    public void setCurrentWH(int w, int h){
        this.width = w;
        this.height = h;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (null != onVideoGestureListener) {
            return onVideoGestureListener.onDoubleTap();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float downX = e1.getX();
        float y = e1.getY() - e2.getY();
        float x = downX - e2.getX();
        // With no size set through setCurrentWH the fractions below would divide by zero, so drags
        // are not forwarded.
        if (width * height <= 0) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        if (null != onVideoGestureListener) {
            if (firstTouch) {
                // The mode comes from the first scroll step's own distances: a step at least as
                // wide as it is tall means seek. Otherwise the half of the view where the touch
                // started picks volume or brightness.
                toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
                volumeControl = downX > width * 0.5;
                firstTouch = false;
            }
            if (toSeek) {
                // Fractions are cumulative from the down point. -x is rightward travel, so a
                // 250-pixel drag right on a 1000-wide view gives 0.25; y is upward travel, because
                // screen y grows downward.
                onVideoGestureListener.onProgressSlide(-x / width);
            } else {
                float percent = y / height;
                if (volumeControl) {
                    onVideoGestureListener.onVolumeSlide(percent);
                } else {
                    onVideoGestureListener.onBrightnessSlide(percent);
                }
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        firstTouch = true;
        return super.onDown(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (null != onVideoGestureListener) {
            return onVideoGestureListener.onSingleTapConfirmed();
        }
        return super.onSingleTapConfirmed(e);
    }

    public interface OnVideoGestureListener {
        void onVolumeSlide(float volume);
        void onBrightnessSlide(float light);
        void onProgressSlide(float progress);
        boolean onDoubleTap();
        boolean onSingleTapConfirmed();
    }

    public OnVideoGestureListener onVideoGestureListener;

    public void setOnVideoGestureListener(OnVideoGestureListener listener) {
        this.onVideoGestureListener = listener;
    }

}
