/*
 * ImageView whose constructors all switch to the MATRIX scale type. On layout it rebuilds the
 * image matrix so the drawable covers the padded content area while keeping its aspect ratio. The
 * image stays anchored at its top-left, so any overflow is cut off at the right or bottom edge.
 */
package com.melrato.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *@description 图片居上裁剪保持原图宽高比显示
 *
 */
public class TopCropImageView extends ImageView {

    private void initScaleType() {
        // MATRIX is needed; with any other scale type ImageView ignores the matrix built in
        // updateImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context) {
        super(context);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScaleType();
    }

    /**
     * 关键点，就是这个方法
     */
    private void updateImageMatrix() {
        Drawable d = getDrawable();
        if (d == null) {//如果没有图片，就什么都不处理了，不然会有错误
            return ;
        }
        Matrix matrix = getImageMatrix();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int dwidth = d.getIntrinsicWidth();
        int dheight = d.getIntrinsicHeight();
        float scaleX = width * 1.0f / dwidth;
        float scaleY = height * 1.0f / dheight;
        // Picks the larger of the two scales so the image covers the area; comparing cross
        // products avoids dividing. Example: 300x400 content and a 600x400 drawable give
        // 600*400=240000 > 400*300=120000, so both scales become 400/400=1.0. The image draws 600
        // px wide and its right 300 px fall outside.
        if (dwidth * height > dheight * width) {//表示这个图片宽度宽了，应该用它的高度来缩放
            scaleX = scaleY;
        } else {
            scaleY = scaleX;
        }
        // Only a scale is set, with no translation, which keeps the image's top-left corner at the
        // content origin.
        matrix.setScale(scaleX, scaleY);
        setImageMatrix(matrix);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // getWidth still returns the old size here because the frame is applied only in
        // super.setFrame; the later onLayout call recomputes with the new size.
        updateImageMatrix();
        return super.setFrame(l, t, r, b);
    }
}
