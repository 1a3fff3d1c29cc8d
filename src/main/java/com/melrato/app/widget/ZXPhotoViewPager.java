package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片查看用的 ViewPager：PhotoView 缩放时多指触摸会让 ViewPager 抛出 pointerIndex out of range，由 MultiPointerViewPager 吞掉该异常
 */
public class ZXPhotoViewPager extends MultiPointerViewPager {

    public ZXPhotoViewPager(Context context) {
        super(context);
    }

    public ZXPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
