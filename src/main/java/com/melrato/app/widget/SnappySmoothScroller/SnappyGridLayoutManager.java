/*
 * Grid layout manager whose programmatic smooth scrolls are run by a snapping scroller. The
 * ScrollCallback setters only record values in one long-lived builder, and nothing moves when they
 * are called. Movement starts only in smoothScrollToPosition, which builds a fresh scroller from
 * whatever the builder holds at that moment and starts it.
 */
package com.melrato.app.widget.SnappySmoothScroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.view.scroll.LinearScrollVectorProvider;
import app.view.scroll.ScrollCallback;
import app.view.scroll.SnapPreference;

public class SnappyGridLayoutManager extends GridLayoutManager implements ScrollCallback {
    /**
     * Kept for the manager's lifetime, so each setting stays in effect for every later scroll
     * until it is changed. The builder's duration fields start at -1, which build treats as unset.
     * The scroller then keeps its own defaults of 600 ms for the snap and 500 ms for long
     * distances.
     */
    public SnappySmoothScroller.Builder scrollerBuilder;

    public SnappyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        initBuilder();
    }

    public SnappyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        initBuilder();
    }

    public SnappyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBuilder();
    }

    /**
     * Every constructor calls this after super, so the builder exists before any setter can reach
     * it.
     */
    private void initBuilder() {
        scrollerBuilder = new SnappySmoothScroller.Builder();
    }

    @Override
    public void setSnapPreference(SnapPreference snapPreference) {
        scrollerBuilder.setSnapPreference(snapPreference);
    }

    @Override
    public void setTargetPosition(int targetPosition) {
        scrollerBuilder.setTargetPosition(targetPosition);
    }

    @Override
    public void setOffset(int offset) {
        scrollerBuilder.setBothOffsets(offset);
    }

    @Override
    public void setDuration(int duration) {
        scrollerBuilder.setDuration(duration);
    }

    @Override
    public void setTargetDuration(int targetDuration) {
        scrollerBuilder.setTargetDuration(targetDuration);
    }

    @Override
    public void setSnapDuration(int snapDuration) {
        scrollerBuilder.setDuration(snapDuration);
    }

    /**
     * The position passed here replaces any value given earlier to setTargetPosition, and it stays
     * in the builder afterwards. The scroller asks the vector provider, which wraps this manager,
     * which way the target lies.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = scrollerBuilder
            .setTargetPosition(position)
            .setVectorProvider(new LinearScrollVectorProvider(this))
            .build(recyclerView.getContext());

        startSmoothScroll(smoothScroller);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        scrollerBuilder.setInterpolator(interpolator);
    }
}
