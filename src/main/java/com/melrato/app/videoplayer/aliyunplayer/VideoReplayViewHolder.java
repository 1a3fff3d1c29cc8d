/*
 * Wraps an already inflated replay overlay. It finds the replay and return buttons, sizes the
 * replay button for the given orientation and starts hidden. Calling portraitLayout or landLayout
 * later resizes the button and records the orientation in isPortrait.
 */
package com.melrato.app.videoplayer.aliyunplayer;

import android.view.View;
import android.view.ViewGroup;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 播放结束后盖在播放器上的重播页面：重播和返回按钮；竖屏（小窗）时重播按钮小一些，横屏全屏时大一些
 */
public class VideoReplayViewHolder {
    public View mRoot;
    public View replayBtn;
    public View returnBtn;
    public boolean isPortrait;

    public VideoReplayViewHolder(View root, boolean isPortrait) {
        mRoot = root;
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 消耗点击事件，避免点击到下面的布局
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        replayBtn = mRoot.findViewById(R.id.btn_replay);
        returnBtn = mRoot.findViewById(R.id.iv_back);
        if (isPortrait) {
            portraitLayout();
        } else {
            landLayout();
        }
        hide();
    }

    public void portraitLayout() {
        isPortrait = true;
        setReplaySize(40);
    }

    public void landLayout() {
        isPortrait = false;
        setReplaySize(60);
    }

    /**
     * Converts dp to pixels with the display density, so 40 dp at density 3.0 gives 120 px. If the
     * button has no layout params yet, the size is left unchanged without any error.
     */
    private void setReplaySize(int dp) {
        ViewGroup.LayoutParams lp = replayBtn.getLayoutParams();
        if (lp != null) {
            int size = (int) (dp * replayBtn.getResources().getDisplayMetrics().density);
            lp.width = size;
            lp.height = size;
            // Setting the params again is what makes the new size take effect in the next layout
            // pass.
            replayBtn.setLayoutParams(lp);
        }
    }

    public void show() {
        mRoot.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mRoot.setVisibility(View.GONE);
    }
}
