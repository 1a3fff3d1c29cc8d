/*
 * ViewPager that can lock paging and give every animated page change a fixed duration. Reflection
 * swaps ViewPager's private scroller for one that ignores the duration ViewPager asks for. The
 * swap happens at construction and again whenever the duration is set.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Description: zhixin VIew Pager
 */


public class ZhixinViewPager extends ViewPager {

    public boolean noScroll = false;

    public int scrollDuration = 500;

    public ZhixinViewPager(Context context) {
        super(context);
        initScroller();
    }

    public ZhixinViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * While locked, returning false never steals events from child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);

    }

    /**
     * While locked, returning true consumes the touch so that no page drag or fling starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return true;
        else
            return super.onTouchEvent(ev);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     *  设置滑动时长
     * @param duration int
     */
    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
        initScroller();
    }

    /**
     * 通过反射替换ViewPager的滑动器，以使用自定义的滑动时长
     */
    private void initScroller() {
        // If the private field lookup or write fails, the stack trace is printed and the default
        // scroller stays, so the scroll duration has no effect.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(getContext());
            mScroller.set(ZhixinViewPager.this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class DurationScroller extends Scroller {

        public DurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }


        /**
         * The requested duration is dropped in favor of scrollDuration, read at each call. For
         * example, after setScrollDuration(800), every animated page change takes 800 ms whatever
         * the distance.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }


}
