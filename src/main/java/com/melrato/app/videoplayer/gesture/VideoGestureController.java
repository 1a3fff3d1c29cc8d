/*
 * Turns touch gestures on a player root view into player and system actions. A GestureDetector
 * feeds VideoGestureListener, which calls the callback object below: vertical drags change
 * music-stream volume or window brightness, horizontal drags stage a seek target in mNewTime, a
 * double tap toggles play and pause, and a single tap toggles the media controller. Drag state
 * uses -1 markers that the touch listener clears on release, when it also posts the staged seek
 * and a delayed hide of both overlays through mHandler.
 */
package com.melrato.app.videoplayer.gesture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melrato.app.R;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.videoplayer.aliyunplayer.AliyunPlayer;
import com.melrato.app.videoplayer.baseplayer.IZXMediaController;
import com.melrato.app.videoplayer.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

public class VideoGestureController {

    public Activity mActivity;
    public View mRoot;
    public AliyunPlayer mPlayer;
    public IZXMediaController mMediaController;
    public AudioManager mAudioManager;
    public boolean isLive;
    public FFView mFFView;
    public VBView mVBView;
    public int mMaxVolume;
    /**
     * Stream volume read at the start of a drag; -1 means not read yet, so each new drag starts
     * from the current volume.
     */
    public int mVolume = -1;
    public static final int MESSAGE_SEEK_NEW_POSITION = 200;
    public static final int MESSAGE_BRIGHTNESS_VOLUME_FADE_OUT = 201;

    public VideoGestureListener gestureListener;

    /**
     * Window brightness at the start of a drag, with -1 as the not-read marker; it is reset on
     * release like mVolume.
     */
    public float mBrightness = -1f;
    //手势滑动时的时间
    public long mNewTime = -1;

    public VideoGestureController(Activity activity, View root, AliyunPlayer player, IZXMediaController controller,
                                  boolean isLive) {
        mActivity = activity;
        mPlayer = player;
        mMediaController = controller;
        this.isLive = isLive;
        mRoot = root;
        mFFView = mRoot.findViewById(R.id.ffview);
        mVBView = mRoot.findViewById(R.id.vbview);

        // onVideoGestureListener is a field initializer, so it is already assigned when this
        // constructor body runs.
        gestureListener = new VideoGestureListener();
        gestureListener.setOnVideoGestureListener(onVideoGestureListener);

        final GestureDetector gestureDetector = new GestureDetector(activity, gestureListener);

        // Clickable makes the view's own touch handling consume ACTION_DOWN, so the root keeps
        // receiving the rest of the sequence while the listener below returns false.
        mRoot.setClickable(true);
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector consumes an event the release handling is skipped, so the
                // reset runs only for releases the detector leaves unhandled.
                if (gestureDetector.onTouchEvent(event)) return true;
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // 手动抬起清空保存的值
                    mVolume = -1;
                    mBrightness = -1f;
                    // A staged target is applied at once through the handler, after dropping any
                    // pending seek message.
                    if (mNewTime >= 0) {
                        mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
                        mHandler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
                        mMediaController.show();
                    }
                    mHandler.removeMessages(MESSAGE_BRIGHTNESS_VOLUME_FADE_OUT);
                    // Both overlays hide one second after release; removing the earlier message
                    // first leaves only the latest timer pending.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_BRIGHTNESS_VOLUME_FADE_OUT), 1000);
                }
                return false;
            }
        });

        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Created without a Looper, so it binds to the Looper of the thread that builds the
     * controller. As a field initializer it exists before the touch listener can post to it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SEEK_NEW_POSITION:
                    // Resetting mNewTime to -1 after seeking stops a later message from seeking
                    // again without a new drag.
                    if (mNewTime >= 0) {
                        mPlayer.seekTo((int) mNewTime);
                        mNewTime = -1;
                        EventBus.getDefault().post(new Event<>(C.EventCode.EC_10013));
                    }
                    break;
                case MESSAGE_BRIGHTNESS_VOLUME_FADE_OUT:
                    mFFView.setVisibility(View.GONE);
                    mVBView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Until a positive size is set, VideoGestureListener does not forward drags, since it divides
     * drag distances by these values.
     */
    public void updateGestureWH(int w, int h) {
        if (null != gestureListener) {
            gestureListener.setCurrentWH(w, h);
        }
    }

    public VideoGestureListener.OnVideoGestureListener onVideoGestureListener = new VideoGestureListener.OnVideoGestureListener() {
        @Override
        public void onVolumeSlide(float percent) {
            if (mVolume == -1) {
                mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (mVolume < 0)
                    mVolume = 0;
            }
            // percent is the total vertical drag since touch down divided by the view height, so
            // the index is the start volume plus that share of the range. With max 15, start 5 and
            // percent 0.4: (int) 6.0 + 5 = 11, shown as 73%.
            int index = (int) (percent * mMaxVolume) + mVolume;
            if (index > mMaxVolume)
                index = mMaxVolume;
            else if (index < 0)
                index = 0;

            // 变更声音
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            mVBView.setIcon(R.drawable.icon_video_volume);
            mVBView.setText("声音 " + (int) (index * 1f / mMaxVolume * 100) + "%");
            mVBView.setVisibility(View.VISIBLE);
            mFFView.setVisibility(View.GONE);
        }

        @Override
        public void onBrightnessSlide(float percent) {
            if (mBrightness < 0) {
                // A negative screenBrightness means the window follows the system setting, so 0.5
                // is used as the start. Very low values are raised to 0.01 to match the lower
                // clamp below.
                mBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                if (mBrightness < 0)
                    mBrightness = 0.5f;
                else if (mBrightness < 0.01f)
                    mBrightness = 0.01f;
            }
            WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
            // The base level plus the drag fraction, clamped to 0.01..1. From 0.5, an upward drag
            // of 30% of the height gives 0.8, shown as 80%.
            attributes.screenBrightness = mBrightness + percent;
            if (attributes.screenBrightness > 1f)
                attributes.screenBrightness = 1f;
            else if (attributes.screenBrightness < 0.01f)
                attributes.screenBrightness = 0.01f;
            mActivity.getWindow().setAttributes(attributes);

            mVBView.setIcon(R.drawable.icon_video_light);
            mVBView.setText("亮度 " + (int) (attributes.screenBrightness * 100) + "%");
            mVBView.setVisibility(View.VISIBLE);
            mFFView.setVisibility(View.GONE);
        }

        @Override
        public void onProgressSlide(float percent) {
            if (isLive) {
                return;
            }
            if (null == mPlayer) return;

            long position = mPlayer.getCurrentPosition();
            long duration = mPlayer.getDuration();
            if (duration <= 0) return;
            // The jump is the drag fraction of the span left in that direction, capped at 100000.
            // With position 30000, duration 600000 and percent 0.5, the span is min(100000,
            // 570000), so delta is 50000 and the target 80000. With percent -0.5 the span is 30000
            // and the target 15000.
            long delta = (long) (Math.min(100000, percent < 0 ? position : duration - position) * percent);
            mNewTime = position + delta;
            if (mNewTime > duration) {
                mNewTime = duration;
            } else if (mNewTime <= 0) {
                mNewTime = 0;
                // After clamping to the start, the shown change becomes the whole distance back to
                // zero.
                delta = -position;
            }
            // Dividing by 1000 treats times as milliseconds. While the change is under one second
            // the overlay is not updated, yet mNewTime stays staged for release.
            int showDelta = (int) (delta / 1000);
            if (showDelta != 0) {
                mFFView.setIcon(showDelta > 0 ? R.drawable.icon_video_forward : R.drawable.icon_video_back);
                mFFView.setTime(TimeUtil.formatTime(mNewTime) + "/" + TimeUtil.formatTime(duration));
                mFFView.setTimeChange((showDelta > 0 ? "+" : "") + showDelta + "s");

                mMediaController.show(360000);

                mFFView.setVisibility(View.VISIBLE);
                mVBView.setVisibility(View.GONE);
            }

        }

        @Override
        public boolean onDoubleTap() {
            // On live playback a double tap is consumed without changing playback.
            if (isLive) return true;
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            } else if (mPlayer != null) {
                mPlayer.start();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed() {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
            return true;
        }
    };
}
