/*
 * Pull-to-refresh container that tints its spinner with the theme color. It declines to intercept
 * any drag that moves farther sideways than vertically, so children that scroll horizontally still
 * get those gestures. Every other touch goes through the standard refresh interception.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrato.app.R;

public class ZXRefreshLayout extends SwipeRefreshLayout {

    private int downX,downY;
    private int touchSlop;

    public ZXRefreshLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ZXRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this. The touch slop is read per context because it scales with
     * screen density.
     */
    private void initView(Context context){
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downY = (int)ev.getY();
                downX = (int)ev.getX();

                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the last ACTION_DOWN point. For a move from
                // (100,200) to (130,210), deltaX is 30 and deltaY is 10, so interception is
                // declined; equal distances fall through to super.
                int deltaY = Math.abs((int)ev.getY() - downY);
                int deltaX = Math.abs((int)ev.getX() - downX);
                // Horizontal drags are left to the children
                if(deltaX > deltaY){
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
