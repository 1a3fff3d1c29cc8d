/*
 * Controls a status overlay for the live player that shows one state at a time (upcoming, ended,
 * no video, fetching playback info, loading, or an error with retry) by setting the content and
 * visibility of an icon, a text line, a retry button and a progress bar. The root view takes every
 * click so taps don't reach the player underneath. Methods that make mRoot visible open the
 * overlay; canPlayback, liveLoading and empty change only the children, so they show only while
 * the overlay is already open, and none closes it.
 */
package com.melrato.app.videoplayer.aliyunplayer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LiveStateViewHolder {
    public View mRoot;
    public Context mContext;
    public View retryBtn;
    public ImageView stateIconIv;
    public TextView stateInfoTv;
    public ProgressBar progressBar;
    public TextView titleView;
    public View backView;
    public boolean isLivePad;

    public LiveStateViewHolder(Context context, View root, boolean isLivePad) {
        mContext = context;
        mRoot = root;
        this.isLivePad = isLivePad;
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 消耗点击事件，避免点击到下面的布局
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Child views are looked up once; the state methods below use them directly.
        stateIconIv = mRoot.findViewById(R.id.iv_state_icon);
        stateInfoTv = mRoot.findViewById(R.id.tv_state_info);
        progressBar = mRoot.findViewById(R.id.live_video_progress);
        backView = mRoot.findViewById(R.id.iv_back);
        titleView = mRoot.findViewById(R.id.tv_title);
        retryBtn = mRoot.findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Pad layouts drop the back button, a choice fixed at construction.
        if (isLivePad) backView.setVisibility(View.GONE);
    }

    public void noVideoPlay() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setVisibility(View.GONE);
        stateInfoTv.setText("暂无视频，请等待视频上传");
        stateInfoTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sets the play icon but keeps it hidden behind the text; canPlayback later swaps the text for
     * that icon.
     */
    public void playBack() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setImageResource(R.drawable.icon_video_play);
        stateIconIv.setVisibility(View.GONE);
        stateInfoTv.setText("正在获取课程视频信息...");
        stateInfoTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void liveWillStart() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setImageResource(R.drawable.img_loading_live);
        stateIconIv.setVisibility(View.VISIBLE);
        stateInfoTv.setText("直播即将开始");
        stateInfoTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Touches neither mRoot, the icon image, the retry button nor the progress bar, so it relies
     * on playBack having set them.
     */
    public void canPlayback() {
        stateInfoTv.setVisibility(View.GONE);
        stateIconIv.setVisibility(View.VISIBLE);
    }

    public void liveFinish() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setImageResource(R.drawable.img_finish_live);
        stateIconIv.setVisibility(View.VISIBLE);
        stateInfoTv.setText("直播已结束");
        stateInfoTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Leaves mRoot as it is and shows only the progress bar.
     */
    public void liveLoading() {
        stateIconIv.setVisibility(View.GONE);
        stateInfoTv.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Clears all children but keeps the overlay, so a visible root still takes clicks over the
     * player.
     */
    public void empty() {
        stateIconIv.setVisibility(View.GONE);
        stateInfoTv.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    public void error() {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        stateInfoTv.setVisibility(View.VISIBLE);
        stateInfoTv.setText("直播信号中断，请耐心等待");
        retryBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as error(), with caller-supplied text.
     */
    public void error(String msg) {
        mRoot.setVisibility(View.VISIBLE);
        stateIconIv.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        stateInfoTv.setVisibility(View.VISIBLE);
        stateInfoTv.setText(msg);
        retryBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Children keep their last state and reappear unchanged when a later method shows mRoot.
     */
    public void none() {
        mRoot.setVisibility(View.GONE);
    }
}
