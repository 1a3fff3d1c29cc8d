/*
 * Holds the on-demand player's control bar views and turns the playback position, duration and
 * buffer percent into seek bar progress and time text. The constructor stores only the activity
 * and a formatter. Every view field stays null until makeControllerView inflates the layout, so
 * updatePausePlay, updateProgress, show and hide check for null and do nothing before that call.
 * All time text goes through stringForTime, which reuses one shared buffer.
 */
package com.melrato.app.videoplayer.aliyunplayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrato.app.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * 点播（课程视频）控制栏的 View 集合：返回、标题、播放暂停、进度、时间、倍速、清晰度、全屏和中间的播放按钮。
 * 所有 View 在 makeControllerView 之后才存在
 */
public class StudyViewHolder {
    public Activity activity;
    public View mRoot;

    public View mPanelView;
    public View mReturnView;
    public TextView mTitleView;
    public ImageView mPlayToggleView;
    public ImageView mFullScreenView;
    public SeekBar mSeekBar;
    public TextView mCurrentTimeView;
    public TextView mEndTimeView;
    public TextView mSpeedView;
    public TextView mDefinitionView;
    public View centerPausePlayView;

    /**
     * mFormatter writes into mFormatBuilder, so every stringForTime call clears and refills this
     * same builder, and a returned string is only a snapshot of it.
     */
    public StringBuilder mFormatBuilder;
    public Formatter mFormatter;

    public StudyViewHolder(Activity activity) {
        this.activity = activity;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * 加载控制栏布局，返回的根 View 由调用方加入播放器
     */
    public View makeControllerView() {
        // With a null parent, the layout params of the inflated root are not applied until the
        // caller adds mRoot to a container.
        mRoot = LayoutInflater.from(activity).inflate(R.layout.layout_ijk_study_play, null);
        mPanelView = mRoot.findViewById(R.id.panel_container);
        mReturnView = mRoot.findViewById(R.id.id_videoplayer_return);
        mTitleView = mRoot.findViewById(R.id.id_videoplayer_title);
        mPlayToggleView = mRoot.findViewById(R.id.id_videoplayer_playtoggle);
        mFullScreenView = mRoot.findViewById(R.id.id_videoplayer_fullscreen);
        mSeekBar = mRoot.findViewById(R.id.id_videoplayer_seekbar);
        mCurrentTimeView = mRoot.findViewById(R.id.id_videoplayer_currenttime);
        mEndTimeView = mRoot.findViewById(R.id.id_videoplayer_endtime);
        mSpeedView = mRoot.findViewById(R.id.id_videoplayer_speed);
        mDefinitionView = mRoot.findViewById(R.id.id_videoplayer_definition);
        centerPausePlayView = mRoot.findViewById(R.id.iv_center_play);
        // 进度按千分比
        mSeekBar.setMax(1000);
        return mRoot;
    }

    public View getRoot() {
        return mRoot;
    }

    public View getmReturnView() {
        return mReturnView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public ImageView getmPlayToggleView() {
        return mPlayToggleView;
    }

    public ImageView getmFullScreenView() {
        return mFullScreenView;
    }

    public SeekBar getmSeekBar() {
        return mSeekBar;
    }

    public TextView getmCurrentTimeView() {
        return mCurrentTimeView;
    }

    public TextView getmSpeedView() {
        return mSpeedView;
    }

    public TextView getmDefinitionView() {
        return mDefinitionView;
    }

    public View getCenterPausePlayView() {
        return centerPausePlayView;
    }

    /**
     * 毫秒转为“分:秒”，超过一小时为“时:分:秒”，如 3725000 为 "1:02:05"，65000 为 "01:05"
     */
    public String stringForTime(int timeMs) {
        // Integer division drops the milliseconds. For 3725000 ms, totalSeconds is 3725, seconds
        // is 5, minutes is 62 % 60 = 2 and hours is 1.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Without this reset the Formatter would append to the text of the previous call.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * @param play 正在播放时按钮显示暂停图标
     */
    public void updatePausePlay(boolean play) {
        // Before makeControllerView runs there is no button, so the call is ignored.
        if (mPlayToggleView == null) {
            return;
        }
        mPlayToggleView.setImageResource(play ? R.drawable.btn_pause_live : R.drawable.btn_play_live);
    }

    public void updateProgress(int position, int duration, int bufPercent) {
        if (mSeekBar != null && duration > 0) {
            // Float division avoids integer division, which would give 0 for any position short of
            // the end. For example, 30000 of 120000 ms gives 0.25 × 1000 = 250. The duration > 0
            // guard skips the seek bar update when duration is 0, but both time texts are still
            // written.
            mSeekBar.setProgress((int) ((position * 1.0f / duration) * 1000));
            // 缓冲百分比 0~100 对应 0~1000
            mSeekBar.setSecondaryProgress(bufPercent * 10);
        }
        if (mCurrentTimeView != null) {
            mCurrentTimeView.setText(stringForTime(position));
        }
        if (mEndTimeView != null) {
            mEndTimeView.setText(stringForTime(duration));
        }
    }

    public void show() {
        if (mPanelView != null) {
            mPanelView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (mPanelView != null) {
            mPanelView.setVisibility(View.GONE);
        }
    }
}
