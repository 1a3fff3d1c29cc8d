/*
 * Callbacks that an ImageItem drives while loading: a start signal, then either a decoded bitmap,
 * a local file path for tiled display of a large image, or the original bitmap.
 */
package com.melrato.app.widget.image.viewer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片项加载结果的回调（由查看页实现）
 */
public interface ImageViewerCallback {

    /**
     * 用于加载图片的 Context，页面已销毁时为 null
     */
    Context context();

    void onLoadStart();

    void onBitmapLoaded(Bitmap bitmap);

    /**
     * 本地大图，交给分块加载的 View 显示
     */
    void onLargeImageFile(String filePath);

    /**
     * 原图加载完成
     */
    void onOriginalBitmapLoaded(Bitmap bitmap);
}
