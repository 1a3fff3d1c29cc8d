/*
 * Sizes itself from the last video size and the aspect mode, and requests a new layout whenever
 * either of them changes. It reports removal from its window to an optional listener. Until a
 * positive video size is set, or when the parent offers no size, it measures like a plain
 * TextureView.
 */
package com.melrato.app.videoplayer.surface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 播放器的 TextureView：按视频宽高比和显示模式确定自身大小，从窗口移除时回调
 */
public class ZXTextureView extends TextureView implements IZXSurfaceView {

    private int videoWidth;
    private int videoHeight;
    private int aspectRatio = ASPECT_FIT_PARENT;
    private DetachedFromWindowListener detachedFromWindowListener;

    public ZXTextureView(Context context) {
        super(context);
    }

    public ZXTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Only a real change triggers a layout, so repeated reports of the same size cost nothing.
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void setDetachedFromWindowListener(DetachedFromWindowListener listener) {
        this.detachedFromWindowListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Zero or negative sizes would make the ratios meaningless or divide by zero, so default
        // measuring is used instead.
        if (videoWidth <= 0 || videoHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float videoRatio = (float) videoWidth / videoHeight;
        float viewRatio = (float) maxWidth / maxHeight;
        int width;
        int height;
        // Chooses which side matches the available space. In fit mode, a 1920x1080 video (ratio
        // 1.78) in a 1080x1920 space (ratio 0.56) is wider, so the width becomes 1080 and the
        // height 607. In fill mode with the same sizes, the height becomes 1920 and the width
        // 3413.
        boolean widthBound = aspectRatio == ASPECT_FILL_PARENT ? videoRatio < viewRatio : videoRatio > viewRatio;
        if (widthBound) {
            width = maxWidth;
            height = (int) (maxWidth / videoRatio);
        } else {
            height = maxHeight;
            width = (int) (maxHeight * videoRatio);
        }
        // The measure spec modes are ignored, so in fill mode one side ends up larger than the
        // space the parent offered.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is optional; with none set, detaching only runs the TextureView default.
        if (detachedFromWindowListener != null) {
            detachedFromWindowListener.onDetached();
        }
    }
}
