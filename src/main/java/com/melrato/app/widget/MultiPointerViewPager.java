/*
 * A ViewPager that catches IllegalArgumentException from its own touch handling and treats that
 * event as not handled, so a bad multi-touch event does not crash the app. Every other event is
 * handled as ViewPager handles it.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 多指触摸时 ViewPager 可能抛出 pointerIndex out of range，这里吞掉该异常，不影响翻页
 */
public class MultiPointerViewPager extends ViewPager {

    public MultiPointerViewPager(Context context) {
        super(context);
    }

    public MultiPointerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the failed event is not intercepted and stays with the child
            // views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failed event is reported as not consumed.
            return false;
        }
    }
}
