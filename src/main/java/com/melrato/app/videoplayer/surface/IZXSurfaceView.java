/*
 * Contract for the player's video view. Callers pass in the decoded video size and one of the two
 * aspect modes, and can register a callback for when the view leaves its window.
 */
package com.melrato.app.videoplayer.surface;

/**
 * 视频画面 View：按视频尺寸和显示模式测量自身
 */
public interface IZXSurfaceView {

    /** 等比缩放，完整显示在父布局内 */
    int ASPECT_FIT_PARENT = 0;
    /** 等比缩放，铺满父布局（超出部分裁掉） */
    int ASPECT_FILL_PARENT = 1;

    void setVideoSize(int videoWidth, int videoHeight);

    void setAspectRatio(int aspectRatio);

    void setDetachedFromWindowListener(DetachedFromWindowListener listener);

    interface DetachedFromWindowListener {
        void onDetached();
    }
}
