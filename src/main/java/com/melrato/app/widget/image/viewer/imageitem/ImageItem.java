/*
 * One viewer entry that loads itself by reporting its results to the given ImageViewerCallback.
 */
package com.melrato.app.widget.image.viewer.imageitem;

import com.melrato.app.widget.image.viewer.ImageViewerCallback;

/**
 * 图片查看器中的一张图片
 */
public interface ImageItem {

    /**
     * 是否另有可查看的原图地址
     */
    boolean isUrlImage();

    void loadInto(ImageViewerCallback viewer);
}
