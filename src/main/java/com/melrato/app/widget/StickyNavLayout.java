/*
 * Vertical LinearLayout that scrolls itself to push a top view out of sight, leaving a sticky view
 * pinned above a bottom view that fills the rest, and acts as a nested-scrolling parent for a
 * scrolling child inside that area. The child's scroll deltas arrive in onNestedPreScroll, which
 * spends them on this layout's own scrollY first. Flings arrive in onNestedPreFling, which starts
 * an OverScroller that computeScroll steps frame by frame. Every position passes through scrollTo,
 * which clamps scrollY to 0..scrollRange. onMeasure and onSizeChanged both rely on the three views
 * found by id in onFinishInflate.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;

import com.melrato.app.R;

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    public final static String TAG = "StickyNavLayout";
    public View topView;
    public View bottomView;
    public View stickyView;
    /**
     * Farthest scrollY this layout may reach; it equals the top view's height, so at scrollRange
     * the top view is fully scrolled away.
     */
    public int scrollRange;
    public VelocityTracker velocityTracker;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    public int touchSlop;
    public boolean isDragging;
    public float touchY;
    public OverScroller scroller;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    @Override
    public void computeScroll() {
        // Runs during drawing; while the fling is still running it moves to the scroller's current
        // Y and invalidates, so another frame and another call here follow.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public int getNestedScrollAxes() {
        Log.e(TAG, "getNestedScrollAxes");
        return 0;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);
        stickyView = findViewById(R.id.id_stickynavlayout_stickyview);
        bottomView = findViewById(R.id.id_stickynavlayout_bottomview);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures the first child with no height limit, so it reports its full content height
        // instead of one squeezed by this layout's bounds.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        View vp = getChildAt(0);
        vp.measure(widthMeasureSpec, childHeightSpec);
        // Sizes the bottom view so that sticky plus bottom exactly fill this layout's height,
        // which is what stays visible once the top is gone; e.g. 1000 px height with a 120 px
        // sticky view gives 880 px. The new layout height takes effect on the next measure pass,
        // while the sum below uses the height from super.onMeasure.
        bottomView.getLayoutParams().height = getMeasuredHeight() - stickyView.getMeasuredHeight();
        // Reports top + sticky + bottom as the total height, so there is scrollRange worth of
        // extra content to scroll through.
        setMeasuredDimension(getMeasuredWidth(), stickyView.getMeasuredHeight() + topView.getMeasuredHeight() + bottomView.getMeasuredHeight());
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.e(TAG, "onNestedFling");
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Log.e(TAG, "onNestedPreFling");
        // Once the top view is fully hidden the fling is left to the child; otherwise this layout
        // flings its own scrollY and returns true so the child does not fling as well.
        if (getScrollY() >= scrollRange) {
            return false;
        }
        flingContent((int) velocityY);
        return true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        Log.e(TAG, "onNestedPreScroll");
        // Finger moving up (dy > 0) collapses the top view until scrollY reaches scrollRange;
        // finger moving down (dy < 0) re-opens it only when the child cannot scroll further up.
        // Example: scrollRange 300, scrollY 250, dy 80: scrollBy asks for 330, scrollTo clamps it
        // to 300, and consumed[1] still records all 80.
        boolean hiddenTop = dy > 0 && getScrollY() < scrollRange;
        boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        if (hiddenTop || showTop) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.e(TAG, "onNestedScroll");
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        Log.e(TAG, "onNestedScrollAccepted");
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refreshed from the top view's measured height on each size change of this layout.
        scrollRange = topView.getMeasuredHeight();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        Log.e(TAG, "onStartNestedScroll");
        return true;
    }

    @Override
    public void onStopNestedScroll(View target) {
        Log.e(TAG, "onStopNestedScroll");
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy and the fling in computeScroll, ends up here and is
        // clamped to 0..scrollRange; an unchanged value is not passed on.
        if (y < 0) {
            y = 0;
        }

        if (y > scrollRange) {
            y = scrollRange;
        }

        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    public void flingContent(int velocityY) {
        // Flings from the current scrollY, held at 0 on X and bounded to 0..scrollRange on Y;
        // invalidate starts the computeScroll loop that applies it.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, scrollRange);
        invalidate();
    }

}
