/*
 * RecyclerView that coordinates an open swipe menu through a SwipeMenuControl supplied by the
 * caller. A touch can start on a row other than the one in openedPosition while the control
 * reports a menu position of 0 or more. In that case the position goes to onSwipeMenu and the list
 * intercepts the gesture, so the row underneath never receives it. Move events the list handles
 * itself repeat the same handoff.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ZXSwipeMenuRecyclerView extends RecyclerView {
    /**
     * Adapter position of the row where the last touch that was not intercepted began, or -1 after
     * an intercepted touch; as an int field it starts at 0.
     */
    public int openedPosition;
    public SwipeMenuControl swipeMenuControl;
    public ZXSwipeMenuRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ZXSwipeMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXSwipeMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The base class's own decision still counts; if RecyclerView intercepts on its own,
        // openedPosition is reset to -1 as well.
        boolean handle = super.onInterceptTouchEvent(e);
        int action = e.getAction();
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            View view = findChildViewUnder(x, y);
            int currentPosition = getChildAdapterPosition(view);
            // Example: openedPosition 2, the control reports 2, and a touch lands on row 5. Since
            // 5 differs, onSwipeMenu(2) runs, the gesture is intercepted and openedPosition
            // becomes -1. A later touch on row 5, with the control now reporting -1, is not
            // intercepted and stores 5.
            if (currentPosition != openedPosition) {
                if (swipeMenuControl != null) {
                    int swipeMenuPosition = swipeMenuControl.getSwipeMenuPosition();
                    if (swipeMenuPosition >= 0) {
                        swipeMenuControl.onSwipeMenu(swipeMenuPosition);
                        handle = true;
                    }
                }
            }
            if (handle) {
                openedPosition = -1;
            } else {
                openedPosition = currentPosition;
            }
        }
        return handle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // Move events reach here when this list handles the gesture itself; each one repeats the
        // handoff while the control reports a position of 0 or more.
        if (action == MotionEvent.ACTION_MOVE) {
            if (swipeMenuControl != null) {
                int swipeMenuPosition = swipeMenuControl.getSwipeMenuPosition();
                if (swipeMenuPosition >= 0) {
                    swipeMenuControl.onSwipeMenu(swipeMenuPosition);
                }
            }
        }
        return super.onTouchEvent(e);
    }

    public void setSwipeMenuControl(SwipeMenuControl swipeMenuControl) {
        this.swipeMenuControl = swipeMenuControl;
    }

    public interface SwipeMenuControl{
        int getSwipeMenuPosition();
        void onSwipeMenu(int position);
    }
}
