/*
 * A RecyclerView that intercepts a drag only after the tracked pointer has moved past the touch
 * slop along an axis the layout manager can scroll, so child views keep gestures along the other
 * axis. DOWN and POINTER_DOWN record which pointer to follow and where it started, and MOVE
 * measures from that point. setScrollingTouchSlop keeps the local slop in step with the slop mode
 * given to RecyclerView.
 */
package com.melrato.app.widget.better_recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 只在滑动方向与 LayoutManager 的滚动方向一致时才拦截触摸，
 * 条目里横向/竖向滑动的子 View（如题目中的可滚动内容）不会被列表抢走事件
 */
public class BetterRecyclerView extends RecyclerView {

    private static final int INVALID_POINTER = -1;
    /**
     * -1 means no pointer is tracked; findPointerIndex then gives a negative index, and MOVE is
     * not intercepted.
     */
    private int scrollPointerId = INVALID_POINTER;
    private int initialTouchX;
    private int initialTouchY;
    private int touchSlop;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default slop is the device's scaled touch slop in pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // TOUCH_SLOP_PAGING selects the paging slop, and any other value uses the default slop.
        if (slopConstant == TOUCH_SLOP_PAGING) {
            touchSlop = vc.getScaledPagingTouchSlop();
        } else {
            touchSlop = vc.getScaledTouchSlop();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scrollPointerId = e.getPointerId(0);
                // Coordinates are rounded after adding 0.5, the same way MOVE rounds them, so dx
                // and dy are measured on the same scale.
                initialTouchX = Math.round(e.getX() + 0.5f);
                initialTouchY = Math.round(e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over the tracking and resets the start point, so the slop is
                // measured from where that finger went down.
                scrollPointerId = e.getPointerId(actionIndex);
                initialTouchX = Math.round(e.getX(actionIndex) + 0.5f);
                initialTouchY = Math.round(e.getY(actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(scrollPointerId);
                // The tracked pointer is not in this event, so the gesture is not intercepted.
                if (index < 0) {
                    return false;
                }
                final int x = Math.round(e.getX(index) + 0.5f);
                final int y = Math.round(e.getY(index) + 0.5f);
                // The direction test applies only before dragging starts; once the list is
                // dragging, the superclass decides alone.
                if (getScrollState() != SCROLL_STATE_DRAGGING && getLayoutManager() != null) {
                    final int dx = x - initialTouchX;
                    final int dy = y - initialTouchY;
                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    boolean startScroll = false;
                    // A horizontal drag starts when dx is past the slop and either is at least as
                    // large as dy or the manager also scrolls vertically. With a slop of 8, dx 12
                    // and dy 20, a horizontal-only list does not start.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    // The vertical rule works the same way: with a slop of 8 on a vertical-only
                    // list, dy 10 with dx 3 starts a drag, while dy 10 with dx 30 does not, and
                    // the child keeps the move.
                    if (canScrollVertically && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    // If the slop test fails, the superclass's interception is never called for
                    // this event; if it passes, the superclass must still agree.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                return super.onInterceptTouchEvent(e);
            }

            default:
                return super.onInterceptTouchEvent(e);
        }
    }
}
