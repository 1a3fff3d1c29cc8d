/*
 * Builds and holds the views of a live-play control panel inflated from layout_ijk_live_play, and
 * updates them for play state, progress and per-widget visibility. makeControllerView inflates the
 * layout and binds each view field in initView. initView ends by applying widgetConfig through
 * configWidget, so setWidget must be called before makeControllerView for the config to apply at
 * inflation; later changes need another configWidget call. Until makeControllerView runs, the view
 * getters return null. The shared StringBuilder and Formatter back stringForTime, which
 * updateProgress uses for both time labels.
 */
package com.melrato.app.videoplayer.aliyunplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrato.app.R;

import app.util.DensityUtils;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import master.flame.danmaku.ui.widget.DanmakuView;

public class LiveViewHolder {
    public Context context;
    public ViewGroup viewGroup;
    public View mRoot;

    public View mReturnView;
    public TextView mTitleView;
    public TextView mCurrentTimeView;
    public TextView mDefinitionView;
    public View mPanelView;
    public ImageView mPlayToggleView;
    public ImageView mFullScreenView;
    public SeekBar mSeekBar;
    public TextView mEndTimeView;
    /**
     * Reused buffer behind mFormatter; stringForTime clears it before each format so results do
     * not pile up.
     */
    public StringBuilder mFormatBuilder;
    public Formatter mFormatter;
    public TextView mSpeedView;
    public View centerPausePlayView;
    public ImageView pauseCoverView;  // 暂停态的背景图片控件
    public TextView mTvGrade;
    public ImageView mIvMore;
    public ImageView mIvShare;
    public ImageView mIvStop;
    public View mBtnDanmu; // 弹幕按钮的总的容器布局
    public LinearLayout mLeftBar;
    public TextView mTvOnlineAmount;
    public LinearLayout mRightBar;
    public ImageView mIvComment;
    public ImageView mIvAsk; // 提问按钮
    public TextView mTvGrade2;
    public DanmakuView mDanmakuView;
    public DanmuBtnController danmuBtnController; // 弹幕按钮的状态控制器

    // 部件的显示配置
    public HashMap<String, Boolean> widgetConfig;

    /**
     * 配置部件的显示
     */
    public void configWidget() {
        // With no config, each widget keeps the visibility it already has.
        if (widgetConfig == null) {
            return;
        }
        // 加载配置
        Boolean showComment = widgetConfig.get("showComment");
        Boolean showGrade = widgetConfig.get("showGrade");
        Boolean showDanmu = widgetConfig.get("showDanmu");
        Boolean showAsk = widgetConfig.get("showAsk");

        if (showComment != null && getIvComment() != null) {
            getIvComment().setVisibility(showComment ? View.VISIBLE : View.GONE);
        }
        // One flag drives both grade labels, so configWidget shows or hides them together.
        if (showGrade != null) {
            if (mTvGrade2 != null) {
                mTvGrade2.setVisibility(showGrade ? View.VISIBLE : View.GONE);
            }
            if (mTvGrade != null) {
                mTvGrade.setVisibility(showGrade ? View.VISIBLE : View.GONE);
            }
        }
        if (showDanmu != null) {
            if (mBtnDanmu != null) {
                mBtnDanmu.setVisibility(showDanmu ? View.VISIBLE : View.GONE);
            }
        }
        if (showAsk != null && mIvAsk != null) {
            getIvAsk().setVisibility(showAsk ? View.VISIBLE : View.GONE);
        }

    }

    public View getBtnDanmu() {
        return mBtnDanmu;
    }

    public LinearLayout getLeftBar() {
        return mLeftBar;
    }

    public LinearLayout getRightBar() {
        return mRightBar;
    }

    /**
     * Only stores the map; nothing changes on screen until configWidget runs, which initView does
     * once at inflation.
     */
    public void setWidget(HashMap<String, Boolean> widget) {
        this.widgetConfig = widget;
    }

    public TextView getTvOnlineAmount() {
        return mTvOnlineAmount;
    }

    public DanmakuView getDanmakuView() {
        return mDanmakuView;
    }

    public DanmuBtnController getDanmuBtnController() {
        return danmuBtnController;
    }

    public TextView getTvGrade2() {
        return mTvGrade2;
    }

    public ImageView getIvComment() {
        return mIvComment;
    }

    public ImageView getIvAsk() {
        return mIvAsk;
    }

    public TextView getTvGrade() {
        return mTvGrade;
    }

    public ImageView getIvShare() {
        return mIvShare;
    }

    public ImageView getIvMore() {
        return mIvMore;
    }

    public ImageView getIvStop() {
        return mIvStop;
    }

    public View getRoot() {
        return mRoot;
    }

    public View getReturnView() {
        return mReturnView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getCurrentTimeView() {
        return mCurrentTimeView;
    }

    public TextView getDefinitionView() {
        return mDefinitionView;
    }

    public View getPanelView() {
        return mPanelView;
    }

    public ImageView getPlayToggleView() {
        return mPlayToggleView;
    }

    public ImageView getFullScreenView() {
        return mFullScreenView;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public TextView getEndTimeView() {
        return mEndTimeView;
    }

    public TextView getSpeedView() {
        return mSpeedView;
    }

    public View getCenterPausePlayView() {
        return centerPausePlayView;
    }

    public ImageView getPauseCoverView() {
        return pauseCoverView;
    }

    /**
     * Views stay null here; makeControllerView must be called to inflate and bind them. The
     * Formatter writes into mFormatBuilder using the default locale.
     */
    public LiveViewHolder(Context ctx, ViewGroup viewGroup) {
        context = ctx;
        this.viewGroup = viewGroup;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    private void initView(View v) {
        // The layout must contain the seek bar, iv_more, left_bar and btn_danmu ids, since calls
        // below use those views directly and would throw NullPointerException if they were
        // missing.
        mPanelView = v.findViewById(R.id.panel_container);
        mReturnView = v.findViewById(R.id.id_videoplayer_return);
        mTitleView = v.findViewById(R.id.id_videoplayer_title);
        mPlayToggleView = v.findViewById(R.id.id_videoplayer_playtoggle);
        mFullScreenView = v.findViewById(R.id.id_videoplayer_fullscreen);
        mSeekBar = v.findViewById(R.id.id_videoplayer_seekbar);
        mCurrentTimeView = v.findViewById(R.id.id_videoplayer_currenttime);
        mEndTimeView = v.findViewById(R.id.id_videoplayer_endtime);
        mSpeedView = v.findViewById(R.id.id_videoplayer_speed);
        mDefinitionView = v.findViewById(R.id.id_videoplayer_definition);
        centerPausePlayView = v.findViewById(R.id.iv_center_play); // 播放按钮
        pauseCoverView = v.findViewById(R.id.iv_pause_cover);  // 封面控件

        // A 0 to 1000 scale matches updateProgress, which maps playback to per-mille and
        // multiplies the buffer percent by 10.
        mSeekBar.setMax(1000);

        mTvGrade = v.findViewById(R.id.tv_grade);
        mIvMore = v.findViewById(R.id.iv_more);
        // The more button and the left bar start hidden whatever widgetConfig holds; configWidget
        // never changes them.
        mIvMore.setVisibility(View.GONE); // 隐藏
        mIvShare = v.findViewById(R.id.iv_share);
        mIvStop = v.findViewById(R.id.iv_stop);
        mBtnDanmu = v.findViewById(R.id.btn_danmu_container); // 弹幕的容器布局

        mLeftBar = v.findViewById(R.id.left_bar);
        mLeftBar.setVisibility(View.GONE);
        mTvOnlineAmount = v.findViewById(R.id.tv_online_amount);

        mRightBar = v.findViewById(R.id.right_bar);
        mIvComment = v.findViewById(R.id.iv_comment);
        mIvAsk = v.findViewById(R.id.iv_ask);
        mTvGrade2 = v.findViewById(R.id.tv_grade2);

        mDanmakuView = v.findViewById(R.id.danmaku_view);
        // The danmaku button controller looks up its dot and text inside btn_danmu and starts in
        // the open state.
        danmuBtnController = new DanmuBtnController(v.findViewById(R.id.btn_danmu));
        danmuBtnController.openState();

        // Runs last so its visibility choices override anything set on the views bound above.
        configWidget(); // 配置部件的显示
    }

    /**
     * 弹幕按钮的控制器
     */
    public class DanmuBtnController {

        /**
         * Inner, non-static class, so each instance belongs to a LiveViewHolder. rootView is the
         * btn_danmu view, and dotView and textView are found inside it, so both ids must exist
         * there.
         */
        public View rootView;
        public View dotView; // 圆点
        public TextView textView; // 状态文字

        public DanmuBtnController(View view) {
            rootView = view;
            dotView = rootView.findViewById(R.id.view_dot);
            textView = rootView.findViewById(R.id.tv_state);
        }

        /**
         * 切换为“关闭”状态
         */
        public void closeState() {
            // Builds a fresh rounded-rectangle drawable with a 100 dp corner radius on each call
            // and gives the dot and the text the same close-state color; openState does the same
            // with its own color.
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setShape(GradientDrawable.RECTANGLE);
            myGrad.setCornerRadius(DensityUtils.dpToPx(rootView.getContext(), 100f));
            myGrad.setColor(Color.parseColor("#bcc1ce"));
            dotView.setBackgroundDrawable(myGrad);
            textView.setTextColor(Color.parseColor("#bcc1ce"));
        }

        /**
         * 切换为“打开”状态
         */
        public void openState() {
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setShape(GradientDrawable.RECTANGLE);
            myGrad.setCornerRadius(DensityUtils.dpToPx(rootView.getContext(), 100f));
            myGrad.setColor(Color.parseColor("#59d1cc"));
            dotView.setBackgroundDrawable(myGrad);
            textView.setTextColor(Color.parseColor("#59d1cc"));
        }
    }


    public View makeControllerView() {
        mRoot = LayoutInflater.from(context).inflate(R.layout.layout_ijk_live_play, viewGroup, false);
        initView(mRoot);
        return mRoot;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds by integer division, dropping the
     * sub-second part. Example: 3725000 ms gives 3725 s, so 5 s, 2 min and 1 h, and "1:02:05";
     * 65000 ms gives "01:05" because hours appear only when above zero.
     */
    public String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to mFormatBuilder, so clearing it first keeps earlier results out of
        // the returned string.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    public void updatePausePlay(boolean play) {
        if (mPlayToggleView == null) {
            return;
        }
        // Shows the pause icon while playing and the play icon otherwise.
        if (play) {
            mPlayToggleView.setImageResource(R.drawable.btn_pause_live);
        } else {
            mPlayToggleView.setImageResource(R.drawable.btn_play_live);
        }

    }

    public void updateProgress(int position, int duration, int bufPercent) {
        // A zero duration skips the seek bar, which avoids dividing by zero, but the time labels
        // are still set.
        if (mSeekBar != null && duration > 0) {
            // The float math avoids int overflow in position times 1000. Example: position 30000
            // and duration 120000 give 0.25 times 1000 = 250; bufPercent 40 sets secondary
            // progress to 400 of 1000.
            mSeekBar.setProgress((int) ((position * 1.0f / duration) * 1000));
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
        // Only the panel container's visibility changes; hide uses GONE, so the panel frees its
        // space.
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
