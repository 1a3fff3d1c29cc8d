/*
 * Drives a StudyViewHolder's controls from an AliyunPlayer: play/pause clicks, seek-bar drags, a
 * timed progress refresh, auto-hide and portrait/landscape switching. A Handler carries two
 * messages. SHOW_PROGRESS refreshes the seek bar and time labels and reschedules itself while the
 * panel is shown and not being dragged, and FADE_OUT hides the panel after a timeout. Each
 * progress refresh caches mDuration, which the seek listener reads to turn seek-bar positions into
 * milliseconds. The player arrives later through setMediaPlayer; before that, play and progress
 * actions do nothing.
 */
package com.melrato.app.videoplayer.aliyunplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.melrato.app.videoplayer.baseplayer.IZXMediaController;
import com.melrato.app.videoplayer.util.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.DensityUtils;

/**
 * 自定义的Media cotroller
 */

public class StudyMediaController implements IZXMediaController {

    /**
     * Auto-hide delay in milliseconds used by show().
     */
    public static final int sDefaultTimeout = 3000;
    public static final int FADE_OUT = 1;
    public static final int SHOW_PROGRESS = 2;

    public Activity mActivity;
    public AliyunPlayer mPlayer;
    public StudyViewHolder viewHolder;
    public boolean mShowing;
    public boolean mDragging;
    public boolean mIsPortrait;
    public long mDuration;
    public static final int SEEK_TO_POST_DELAY_MILLIS = 200;
    /**
     * When true, seeks happen during the drag, debounced through mLastSeekBarRunnable; when false,
     * a single seek is made on release.
     */
    public boolean mInstantSeeking = false;
    public Runnable mLastSeekBarRunnable;
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    // The loop stops once the panel is hidden or a drag starts; show() and
                    // onStopTrackingTouch start it again.
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Waits until the next whole second of playback: a position of 12345 ms
                        // schedules the next tick 655 ms later. When setProgress returns 0 the
                        // delay is a full second.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };



    public SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }

            // Progress is per-mille of mDuration, the value cached by the last setProgress; before
            // any refresh it is 0, so every position maps to 0. Example: mDuration 600000 and
            // progress 250 give 150000 ms.
            final long newposition = (mDuration * progress) / 1000;
            if (mInstantSeeking) {
                // Cancels the pending seek, so a fast drag only seeks to a position held for 200
                // ms.
                mHandler.removeCallbacks(mLastSeekBarRunnable);
                mLastSeekBarRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mPlayer.seekTo((int) newposition);
                    }
                };
                mHandler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
            }
            if (viewHolder != null) {
                //更新当前时间的进度,这里追随手指走
                if (viewHolder.getmCurrentTimeView() != null) {
                    // Only the current-time label is updated here so it follows the finger; the
                    // seek bar is already at the touched position.
                    viewHolder.getmCurrentTimeView().setText(viewHolder.stringForTime((int) newposition));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // The one-hour timeout below keeps the panel up during the drag, and mDragging makes
            // setProgress skip updates.
            mDragging = true;
            // Keep the controller visible while the user seeks the video.
            show(3600000);

            // Remove future progress updates to avoid them
            // interfering with the scrubber position while dragging.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar bar) {
            if (mInstantSeeking) {
                //do nothing
            } else {
                // Without instant seeking, the single seek to the released position happens here.
                mPlayer.seekTo((int) (mDuration * bar.getProgress() / 1000));
            }
            // Now that the user is done dragging, hide the controller after a
            // short period.
            show(sDefaultTimeout);

            // Drops the immediate refresh queued by show(), so the loop restarts one second after
            // release with mDragging already cleared.
            mHandler.removeMessages(SHOW_PROGRESS);


            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            SensorsDataAutoTrackHelper.trackViewOnClick(bar);
        }
    };

    public StudyMediaController(Activity mActivity) {
        this.mActivity = mActivity;
        // Inflates and wires the controls at once; mPlayer is still null, so clicks do nothing
        // until setMediaPlayer.
        viewHolder = new StudyViewHolder(mActivity);
        viewHolder.makeControllerView();
        initViewHolderListener();

        // Reads the current orientation so the return, definition and speed views match it from
        // the start.
        mIsPortrait = ScreenUtil.getScreenOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT;
        screenChange(mIsPortrait);

    }

    /**
     * 初始化一些点击事件
     */
    private void initViewHolderListener() {
        if (viewHolder == null) {
            return;
        }
        // 播放/暂停按钮的事件
        if (viewHolder.getmPlayToggleView() != null) {
            viewHolder.getmPlayToggleView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    doPauseResume();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // 全屏按钮的事件
        if (viewHolder.getmFullScreenView() != null) {
            viewHolder.getmFullScreenView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Toggles: portrait goes to landscape fullscreen and landscape goes back to
                    // portrait.
                    if (mIsPortrait) {
                        setFullscreen(true);
                    } else {
                        setFullscreen(false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        if (viewHolder.getmSeekBar() != null) {
            viewHolder.getmSeekBar().setOnSeekBarChangeListener(mSeekListener);
        }

        // 播放暂停按钮
        if (viewHolder.getCenterPausePlayView() != null) {
            viewHolder.getCenterPausePlayView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    doPauseResume();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * 切换屏幕方向时的UI调整
     */
    private void screenChange(boolean isPortrait) {
        // Assumes the holder has return, definition, speed and title views. Portrait hides the
        // first three and pads the title 8 dp on both sides; landscape shows them and keeps only
        // the right padding.
        if (isPortrait) {
            viewHolder.getmReturnView().setVisibility(View.GONE);
            viewHolder.getmDefinitionView().setVisibility(View.GONE);
            viewHolder.getmSpeedView().setVisibility(View.GONE);
            viewHolder.getTitleView().setPadding(DensityUtils.dpToPx(mActivity, 8), 0, DensityUtils.dpToPx(mActivity, 8), 0);
        } else {
            viewHolder.getmReturnView().setVisibility(View.VISIBLE);
            viewHolder.getmDefinitionView().setVisibility(View.VISIBLE);
            viewHolder.getmSpeedView().setVisibility(View.VISIBLE);
            viewHolder.getTitleView().setPadding(0, 0, DensityUtils.dpToPx(mActivity, 8), 0);
        }
    }

    /**
     * 设置进度
     */
    private long setProgress() {
        // Returns 0 without touching the views when there is no player or holder, or during a
        // drag; the handler then waits a full second.
        if (mPlayer == null || mDragging || viewHolder == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        viewHolder.updateProgress(position, duration, mPlayer.getBufferPercentage());
        // Cached for the seek listener's progress-to-milliseconds conversion.
        mDuration = duration;
        return position;
    }

    /**
     * 播放暂停/开始操作
     */
    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();

        } else {

            mPlayer.start();

        }
        // Sets the icon from the player's state after the call instead of assuming the toggle took
        // effect.
        updatePausePlay();
    }

    /**
     * 更新暂停播放的UI
     */
    private void updatePausePlay() {
        if (mPlayer == null || viewHolder == null) {
            return;
        }
        viewHolder.updatePausePlay(mPlayer.isPlaying());
    }

    /**
     * 返回按钮触发，如果处于全屏则退出全屏
     */
    public boolean backpress() {
        // Always returns true: in landscape it only leaves fullscreen, in portrait it finishes the
        // Activity.
        if (!mIsPortrait) {
            setFullscreen(false);
            return true;
        } else {
            mActivity.finish();
            return true;
        }
    }

    public StudyViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void setMediaPlayer(AliyunPlayer playerControl) {
        // Updates the play icon and shows the panel, which also starts the progress loop and the
        // 3-second auto-hide.
        mPlayer = playerControl;
        updatePausePlay();
        show();
    }

    @Override
    public void setAnchorView(View view) {
        // do nothing
    }

    @Override
    public void setEnabled(boolean enabled) {
        // do nothing
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void hide() {
        // Pending SHOW_PROGRESS messages stay queued; the loop ends on its next tick because
        // mShowing is false.
        if (mShowing) {
            viewHolder.hide();
            mShowing = false;
        }
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }

    @Override
    public void show(int timeout) {
        if (!mShowing) {
            viewHolder.show();
            mShowing = true;
        }

        updatePausePlay();


        // Sends one refresh right away; it reschedules itself only while the panel is shown and
        // not being dragged.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // A timeout of 0 schedules no fade and leaves any FADE_OUT already queued in place;
        // otherwise a new fade replaces the old one.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isPortrait() {
        return mIsPortrait;
    }


    public void setFullscreen(boolean isFullScreen) {
        // Acts only when the requested state differs from the current one, so repeated calls do
        // nothing. Each branch updates mIsPortrait before screenChange adjusts the views.
        if (isFullScreen && mIsPortrait) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ScreenUtil.setFullScreen(mActivity, true);
            mIsPortrait = false;
            screenChange(false);
        } else if (!isFullScreen && !mIsPortrait) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenUtil.setFullScreen(mActivity, false);
            mIsPortrait = true;
            screenChange(true);
        }
    }

    public void showCenterPausePlayView(boolean isShow) {
        // Does nothing when the holder or its center button is absent.
        if (viewHolder != null && viewHolder.getCenterPausePlayView() != null) {
            viewHolder.getCenterPausePlayView().setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

}
