/*
 * Wraps an already inflated error overlay. It finds the tip text, retry and return views in the
 * given root and hides the overlay at once, so it stays invisible until the caller fills the tip
 * with setErrorTip and calls show. The root's listener only reports the click to the SensorsData
 * tracking helper. This class sets no listener on the retry or return buttons.
 */
package com.melrato.app.videoplayer.aliyunplayer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 播放出错时盖在播放器上的页面：错误提示、重试和返回按钮。根布局消耗点击，不传到下面的播放器
 */
public class VideoErrorViewHolder {
    public View mRoot;
    public TextView errorTipView;
    public View retryBtn;
    public View returnBtn;
    public boolean isLivePad;
    public boolean isPortrait;
    /** 开发版显示播放器返回的详细错误信息 */
    public boolean showErrorDetail;

    public VideoErrorViewHolder(View root, boolean isLivePad, boolean isPortrait, boolean showErrorDetail) {
        mRoot = root;
        this.isLivePad = isLivePad;
        this.isPortrait = isPortrait;
        this.showErrorDetail = showErrorDetail;
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 消耗点击事件，避免点击到下面的布局
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        errorTipView = mRoot.findViewById(R.id.tv_error_tip);
        retryBtn = mRoot.findViewById(R.id.btn_retry);
        returnBtn = mRoot.findViewById(R.id.iv_back);
        // Pad 布局的播放器不在此页显示返回按钮
        if (isLivePad) returnBtn.setVisibility(View.GONE);
        // The overlay always starts hidden, whatever flags were passed.
        hide();
    }

    public void setErrorTip(VideoError type, String errorInfo) {
        // Any type other than NETWORK_ERROR, including null, gets the generic load-failure tip.
        String tip = type == VideoError.NETWORK_ERROR ? "网络异常，请检查网络后重试" : "视频加载失败，请重试";
        // The detail goes on a new line, and only when the flag is set and errorInfo is neither
        // null nor empty.
        if (showErrorDetail && !TextUtils.isEmpty(errorInfo)) {
            tip = tip + "\n" + errorInfo;
        }
        errorTipView.setText(tip);
    }

    public void show() {
        mRoot.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mRoot.setVisibility(View.GONE);
    }
}
