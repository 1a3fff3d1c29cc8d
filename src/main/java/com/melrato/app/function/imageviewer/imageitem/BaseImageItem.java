/*
 * Base image item for the image viewer; it is Parcelable but writes and reads nothing itself.
 * Subclasses call super, then write and read their own fields in matching order. They override
 * loadImage and hasUrl to deliver pictures to a CaptureView.
 */
package com.melrato.app.function.imageviewer.imageitem;

import android.os.Parcel;
import android.os.Parcelable;

import app.capture.CaptureView;

/**
 * 图片查看器的图片项基类：默认没有原图地址、不加载任何内容、不写入 parcel 数据，
 * 子类在 super 之后读写自己的字段并重写 loadImage
 */
public class BaseImageItem implements Parcelable {

    public BaseImageItem() {
    }

    /**
     * 不读取任何内容，子类从当前位置读取自己的字段
     */
    public BaseImageItem(Parcel in) {
    }

    /**
     * 是否另有可查看的原图地址
     */
    public boolean hasUrl() {
        return false;
    }

    /**
     * 加载要显示的图片，结果通过 view 的 showImage / showLargeImage 等回调
     */
    public void loadImage(CaptureView view) {
    }

    /**
     * Defaults to loadImage, so a subclass without a separate file path shows the same image.
     */
    public void loadFile(CaptureView view) {
        loadImage(view);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<BaseImageItem> CREATOR = new Parcelable.Creator<BaseImageItem>() {
        @Override
        public BaseImageItem createFromParcel(Parcel source) {
            return new BaseImageItem(source);
        }

        @Override
        public BaseImageItem[] newArray(int size) {
            return new BaseImageItem[size];
        }
    };
}
