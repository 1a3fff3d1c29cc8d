/*
 * ScrollView that takes over a touch gesture only while it moves more vertically than
 * horizontally. Mostly horizontal drags are left for its children. It keeps the previous event's
 * coordinates between calls and uses them as the reference for the next move.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Description: scrollView
 */


public class ZhixinScrollView extends ScrollView {


    public float lastX = .0f;
    public float lastY = .0f;

    public ZhixinScrollView(Context context) {
        super(context);
    }

    public ZhixinScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhixinScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
         1.拦截down事件不处理,直接通过super的onInterceptTouchEvent返回false
         2.拦截up事件不处理,直接通过super的onInterceptTouchEvent返回false
         3.拦截move事件做下处理,处理方式是判断x轴和y轴的变化量,如何判断在下面介绍
         */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;

        float curX = ev.getX();
        float curY = ev.getY();

        // Down runs the normal ScrollView handling, but its result is dropped, so a down is never
        // intercepted. Up is never intercepted either.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //当手指按下的时候不拦截，  要不然子类得不到事件
                super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float xDiff = curX - lastX;
                float yDiff = curY - lastY;
                // For example, a move from (100, 200) to (103, 215) gives xDiff 3 and yDiff 15, so
                // the gesture is intercepted. Equal changes are not intercepted.
                if (Math.abs(xDiff) < Math.abs(yDiff)) {
                    isIntercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:

                break;
        }


        // Stored for every action, so the first move is measured from the down position.
        lastX = curX;
        lastY = curY;
        return isIntercept;
    }
}
