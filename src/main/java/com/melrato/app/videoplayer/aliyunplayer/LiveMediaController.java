/*
 * Drives the on-screen controls of an AliyunPlayer for both live streams and recorded videos. It
 * wires clicks and seek-bar drags from the LiveViewHolder to the player, keeps the holder's
 * progress and play/pause icon current, and switches the layout between portrait, landscape and
 * pad fullscreen. A Handler runs two messages: FADE_OUT hides the controls after a timeout, and
 * SHOW_PROGRESS refreshes progress and re-posts itself about once a second while the controls are
 * shown and no drag is in progress. The pause/resume and progress paths do nothing until
 * setMediaPlayer supplies mPlayer. The fullscreen choice is shared app-wide through App.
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

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.videoplayer.baseplayer.IZXMediaController;
import com.melrato.app.videoplayer.util.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

public class LiveMediaController implements IZXMediaController {
    public Activity mActivity;
    public LiveViewHolder viewHolder;
    /**
     * True while the screen is in portrait; read from the activity at construction, then updated
     * by setFullscreen itself rather than by waiting for a configuration change.
     */
    public boolean mIsPortrait;
    public boolean isPad;
    /**
     * On pads this selects the fullscreen layout; on phones the layout follows mIsPortrait
     * instead, though the flag is still toggled and saved.
     */
    public boolean isFullscreen;
    public onPadFullscreen onPadFullscreen;
    public AliyunPlayer mPlayer;
    /**
     * Whether the controls are shown; hide() and show() check it so each acts only on a real
     * change, and the progress loop stops once it is false.
     */
    public boolean mShowing;
    /**
     * Set while the user's finger is on the seek bar; it pauses the progress loop so updates don't
     * move the thumb under the finger.
     */
    public boolean mDragging;
    /**
     * Delay after which show() hides the controls again through FADE_OUT.
     */
    public static final int sDefaultTimeout = 3000;
    public static final int FADE_OUT = 1;
    public static final int SHOW_PROGRESS = 2;
    /**
     * Debounce delay for instant seeking: each new drag position cancels the pending seek and
     * waits this long again.
     */
    public static final int SEEK_TO_POST_DELAY_MILLIS = 200;
    public boolean isLive;
    /**
     * 视频文件时长
     */
    public long mDuration;
    /**
     * When false (the default) a drag seeks only once, on release; when true, seeks are sent
     * during the drag through the debounced mLastSeekBarRunnable.
     */
    public boolean mInstantSeeking = false;
    /**
     * The seek posted last during an instant-seeking drag, kept so the next progress change can
     * cancel it.
     */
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
                    // The loop only continues while shown and not dragging; hide() or a drag start
                    // ends it, and show() or the end of a drag starts it again.
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Waits until the position reaches the next multiple of 1000, so the shown
                        // time ticks on whole units: at position 12345 the delay is 1000 - 345 =
                        // 655.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;

            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            show(3600000);
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // The seek bar is treated as per-mille of the duration: with mDuration 600000 and
            // progress 250 this gives 150000. mDuration is long, so the product cannot overflow
            // int; it stays 0 until the first progress update, which maps every drag to 0.
            final long newPosition = (mDuration * progress) / 1000L;

            if (mInstantSeeking) {
                // Cancels the seek queued by the previous change, so only a position held for
                // SEEK_TO_POST_DELAY_MILLIS reaches the player.
                mHandler.removeCallbacks(mLastSeekBarRunnable);
                mLastSeekBarRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mPlayer.seekTo((int) newPosition);
                    }
                };
                mHandler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
            }
            // The time label follows the finger even when no seek has been sent yet.
            if (viewHolder != null && viewHolder.getCurrentTimeView() != null) {
                viewHolder.getCurrentTimeView().setText(viewHolder.stringForTime((int) newPosition));
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar bar) {
            // Without instant seeking this is the only seek of the drag, computed from the final
            // progress with the same per-mille formula.
            if (!mInstantSeeking) {
                mPlayer.seekTo((int) ((mDuration * bar.getProgress()) / 1000L));
                EventBus.getDefault().post(new Event<>(C.EventCode.EC_10012));
            }
            // Re-arms the fade with the default timeout, replacing the one-hour timeout set when
            // the drag began.
            show(sDefaultTimeout);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            mHandler.removeMessages(SHOW_PROGRESS);
            mDragging = false;
            // Restarts the progress loop one tick later, now that mDragging is cleared.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            SensorsDataAutoTrackHelper.trackViewOnClick(bar);
        }
    };

    /**
     * Leaves onPadFullscreen unset; the other constructor supplies the callback that the pad paths
     * notify.
     */
    public LiveMediaController(Activity context, boolean isPad, boolean isLive, LiveViewHolder viewHolder) {
        mActivity = context;
        this.isLive = isLive;
        this.viewHolder = viewHolder;
        // The holder builds its views before initViewHolderListener and screenChange read them
        // through its getters.
        this.viewHolder.makeControllerView();
        this.isPad = isPad;
        initViewHolderListener();
        mIsPortrait = ScreenUtil.getScreenOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT;
        // The fullscreen state is read from the app-wide player fullscreen flag, and the fullscreen
        // button writes it back. The choice therefore carries over to the next controller.
        isFullscreen = App.getInstance().isPlayerFullscreen();
        // Applies the starting layout from the current orientation and the saved fullscreen flag.
        screenChange(mIsPortrait, isFullscreen);
    }

    /**
     * Same setup as the other constructor, plus the callback that the pad fullscreen toggle and
     * backpress notify.
     */
    public LiveMediaController(Activity context, boolean isPad, boolean isLive, LiveViewHolder viewHolder, onPadFullscreen onPadFullscreen) {
        mActivity = context;
        this.isLive = isLive;
        this.viewHolder = viewHolder;
        this.viewHolder.makeControllerView();
        this.onPadFullscreen = onPadFullscreen;
        this.isPad = isPad;
        initViewHolderListener();
        mIsPortrait = ScreenUtil.getScreenOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT;
        isFullscreen = App.getInstance().isPlayerFullscreen();
        screenChange(mIsPortrait, isFullscreen);
    }

    /**
     * Chooses pause or start from the player's current state, then refreshes the toggle icon; does
     * nothing without a player.
     */
    private void doPauseResume() {
        if (null == mPlayer) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * Attaches listeners only to views the holder provides, skipping any that are null. The play
     * toggle and the center pause/play view share doPauseResume.
     */
    private void initViewHolderListener() {
        if (viewHolder == null) {
            return;
        }

        if (viewHolder.getPlayToggleView() != null) {
            viewHolder.getPlayToggleView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    doPauseResume();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        if (viewHolder.getFullScreenView() != null) {
            viewHolder.getFullScreenView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    isFullscreen = !isFullscreen;
                    // The new state is stored app-wide before the layout changes, so the next
                    // controller starts from it.
                    App.getInstance().setPlayerFullscreen(isFullscreen);
                    if (isPad) {
                        setFullscreen(isFullscreen);
                        onPadFullscreen.onPadFullscreen(isFullscreen);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    } else {
                        // On phones the toggle follows orientation: passing mIsPortrait enters
                        // landscape fullscreen from portrait and returns to portrait from
                        // landscape.
                        setFullscreen(mIsPortrait);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
            });
        }
        if (viewHolder.getSeekBar() != null) {
            viewHolder.getSeekBar().setOnSeekBarChangeListener(mSeekListener);
        }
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
     * Portrait layout: return and share show only on phones, and the right bar and danmu button
     * are hidden. Live streams replace the play toggle, time labels and seek bar with IvStop,
     * using INVISIBLE so those views keep their layout space; showGrade drives TvGrade2.
     */
    private void portraitUI(boolean showGrade) {
        viewHolder.getReturnView().setVisibility(isPad ? View.GONE : View.VISIBLE);
        viewHolder.getIvShare().setVisibility(isPad ? View.GONE : View.VISIBLE);
        if (isLive) {
            viewHolder.getTvGrade().setVisibility(View.GONE);
            viewHolder.getDefinitionView().setVisibility(View.GONE);
            viewHolder.getSpeedView().setVisibility(View.GONE);
            viewHolder.getIvStop().setVisibility(View.VISIBLE);
            viewHolder.getPlayToggleView().setVisibility(View.INVISIBLE);
            viewHolder.getCurrentTimeView().setVisibility(View.INVISIBLE);
            viewHolder.getEndTimeView().setVisibility(View.INVISIBLE);
            viewHolder.getSeekBar().setVisibility(View.INVISIBLE);
            viewHolder.getBtnDanmu().setVisibility(View.GONE);
            viewHolder.getTvGrade2().setVisibility(showGrade ? View.VISIBLE : View.GONE);
            viewHolder.getRightBar().setVisibility(View.GONE);
        } else {
            viewHolder.getTvGrade().setVisibility(View.GONE);
            viewHolder.getDefinitionView().setVisibility(View.GONE);
            viewHolder.getSpeedView().setVisibility(View.GONE);
            viewHolder.getIvStop().setVisibility(View.GONE);
            viewHolder.getPlayToggleView().setVisibility(View.VISIBLE);
            viewHolder.getCurrentTimeView().setVisibility(View.VISIBLE);
            viewHolder.getEndTimeView().setVisibility(View.VISIBLE);
            viewHolder.getSeekBar().setVisibility(View.VISIBLE);
            viewHolder.getBtnDanmu().setVisibility(View.GONE);
            viewHolder.getTvGrade2().setVisibility(showGrade ? View.VISIBLE : View.GONE);
            viewHolder.getRightBar().setVisibility(View.GONE);
        }
    }

    /**
     * Landscape layout: return, share and the right bar are shown, grade moves to TvGrade, and
     * danmu follows showDanmu. Recorded videos add the definition and speed views, while live
     * streams again hide the seek controls with INVISIBLE.
     */
    private void landscapeUI(boolean showDanmu, boolean showGrade) {
        viewHolder.getReturnView().setVisibility(View.VISIBLE);
        viewHolder.getIvShare().setVisibility(View.VISIBLE);
        if (isLive) {
            viewHolder.getTvGrade().setVisibility(showGrade ? View.VISIBLE : View.GONE);
            viewHolder.getDefinitionView().setVisibility(View.GONE);
            viewHolder.getSpeedView().setVisibility(View.GONE);
            viewHolder.getIvStop().setVisibility(View.VISIBLE);
            viewHolder.getPlayToggleView().setVisibility(View.INVISIBLE);
            viewHolder.getCurrentTimeView().setVisibility(View.INVISIBLE);
            viewHolder.getEndTimeView().setVisibility(View.INVISIBLE);
            viewHolder.getSeekBar().setVisibility(View.INVISIBLE);
            viewHolder.getBtnDanmu().setVisibility(showDanmu ? View.VISIBLE : View.GONE);
            viewHolder.getTvGrade2().setVisibility(View.GONE);
            viewHolder.getRightBar().setVisibility(View.VISIBLE);
        } else {

            viewHolder.getTvGrade().setVisibility(showGrade ? View.VISIBLE : View.GONE);
            viewHolder.getDefinitionView().setVisibility(View.VISIBLE);
            viewHolder.getSpeedView().setVisibility(View.VISIBLE);
            viewHolder.getIvStop().setVisibility(View.GONE);
            viewHolder.getPlayToggleView().setVisibility(View.VISIBLE);
            viewHolder.getCurrentTimeView().setVisibility(View.VISIBLE);
            viewHolder.getEndTimeView().setVisibility(View.VISIBLE);
            viewHolder.getSeekBar().setVisibility(View.VISIBLE);
            viewHolder.getBtnDanmu().setVisibility(showDanmu ? View.VISIBLE : View.GONE);
            viewHolder.getTvGrade2().setVisibility(View.GONE);
            viewHolder.getRightBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the widget switches from the holder's config, where a missing key or a missing config
     * counts as on, then picks a layout. Pads go by isFullscreen and ignore isPortrait, hiding the
     * grade when not fullscreen; phones go by isPortrait and ignore isFullscreen.
     */
    private void screenChange(boolean isPortrait, boolean isFullscreen) {
        boolean sgDanmu = true;
        boolean sgGrade = true;
        boolean sgComment = true;
        if (viewHolder.widgetConfig != null) {
            sgDanmu = viewHolder.widgetConfig.get("showDanmu") == null ? true : viewHolder.widgetConfig.get("showDanmu");
            sgGrade = viewHolder.widgetConfig.get("showGrade") == null ? true : viewHolder.widgetConfig.get("showGrade");
            sgComment = viewHolder.widgetConfig.get("showComment") == null ? true : viewHolder.widgetConfig.get("showComment");
        }
        if (isPad) {
            if (isFullscreen) {
                landscapeUI(sgDanmu, sgGrade);
            } else {
                portraitUI(false);
            }
        } else {
            if (isPortrait) {
                portraitUI(sgGrade);
            } else {
                landscapeUI(sgDanmu, sgGrade);
            }
        }
    }

    /**
     * Pushes position, duration and buffer percentage to the holder and caches the duration for
     * the seek math. Returns the position so the loop can align its next tick, or 0 when the
     * update is skipped.
     */
    private long setProgress() {
        if (mPlayer == null || mDragging || viewHolder == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        viewHolder.updateProgress(position, duration, mPlayer.getBufferPercentage());
        mDuration = duration;
        return position;
    }

    private void updatePausePlay() {
        if (null != mPlayer && viewHolder != null) {
            viewHolder.updatePausePlay(mPlayer.isPlaying());
        }
    }

    /**
     * Always reports the back key as consumed: pad fullscreen is left and its flag cleared, a
     * phone in landscape returns to portrait, and otherwise the activity finishes.
     */
    public boolean backpress() {
        if (isPad && isFullscreen) {
            isFullscreen = false;
            setFullscreen(false);
            App.getInstance().setPlayerFullscreen(false);
            onPadFullscreen.onPadFullscreen(false);
        } else if (!isPad && !mIsPortrait) {
            setFullscreen(false);
        } else {
            mActivity.finish();
        }
        return true;
    }

    public LiveViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void setAnchorView(View v) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void hide() {
        if (mShowing) {
            viewHolder.hide();
            mShowing = false;
        }
    }

    public boolean isPortrait() {
        return mIsPortrait;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    /**
     * On pads only the layout and the window's fullscreen state change. On phones it also requests
     * the orientation and flips mIsPortrait, but only on a real transition, so asking for
     * fullscreen while already landscape does nothing.
     */
    public void setFullscreen(boolean fullscreen) {
        if (isPad) {
            screenChange(false, fullscreen);
            ScreenUtil.setFullScreen(mActivity, fullscreen);
        } else {
            if (fullscreen && mIsPortrait) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ScreenUtil.setFullScreen(mActivity, true);
                mIsPortrait = false;
                screenChange(false, true);
            } else if (!fullscreen && !mIsPortrait) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenUtil.setFullScreen(mActivity, false);
                mIsPortrait = true;
                screenChange(true, false);
            }
        }
    }

    @Override
    public void setMediaPlayer(AliyunPlayer mediaPlayer) {
        mPlayer = mediaPlayer;
        updatePausePlay();
        show();
    }

    @Override
    public void show(int timeout) {
        if (!mShowing) {
            viewHolder.show();
            mShowing = true;
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (0 != timeout) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    /**
     * Live streams swap IvStop's image between the two drawables instead of hiding it; recorded
     * videos show or hide the center pause/play view.
     */
    public void showCenterPausePlayView(boolean isShow) {
        if (isLive) {
            if (viewHolder != null && viewHolder.getIvStop() != null) {
                viewHolder.getIvStop().setImageResource(isShow ? R.drawable.btn_play_live : R.drawable.btn_video_stop_play);
            }
        } else {
            if (viewHolder != null && viewHolder.getCenterPausePlayView() != null) {
                viewHolder.getCenterPausePlayView().setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Lets the host react when a pad toggles fullscreen, since the pad path of setFullscreen
     * changes no orientation itself.
     */
    public interface onPadFullscreen {
        void onPadFullscreen(boolean isFullscreen);
    }
}
