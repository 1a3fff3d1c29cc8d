/*
 * Contract for a player control bar. It is tied to an AliyunPlayer, toggled with show,
 * show(timeout) and hide, and exposes its views through an untyped holder that callers cast.
 */
package com.melrato.app.videoplayer.baseplayer;

import android.view.View;

import com.melrato.app.videoplayer.aliyunplayer.AliyunPlayer;

/**
 * 播放器控制栏（进度、播放暂停、全屏等）
 */
public interface IZXMediaController {

    /**
     * 控制栏的 View 集合（直播为 LiveViewHolder，点播为 StudyViewHolder）
     */
    Object getViewHolder();

    void setMediaPlayer(AliyunPlayer player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    boolean isShowing();

    void hide();

    void show();

    /**
     * 显示 timeout 毫秒后自动隐藏
     */
    void show(int timeout);
}
