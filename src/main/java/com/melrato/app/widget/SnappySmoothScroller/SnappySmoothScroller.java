package com.melrato.app.widget.SnappySmoothScroller;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.view.scroll.SnapPreference;

/**
 * LinearSmoothScroller that snaps the target view to start, end or center, or just into view, with
 * optional pixel offsets. The final snap has a fixed duration, and long jumps are timed to take a
 * target duration.
 */
public class SnappySmoothScroller extends LinearSmoothScroller {

    /**
     * In pixels. Only an estimated distance above this gets its own speed.
     */
    public static final int DISTANCE_THRESHOLD = 10000;
    public static final int SHORT_DURATION = 500;
    public static final int LONG_DURATION = 600;
    /**
     * Sentinel compared by identity, meaning the base class timing is used.
     */
    public static final ScrollSpeed NO_SPEED = new ScrollSpeed(0, 0);

    public SnapPreference snapPreference = SnapPreference.VISIBLE;
    public Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Both in ms: duration is the final snap, and targetDuration is the whole long jump.
     */
    public int duration = LONG_DURATION;
    public int targetDuration = SHORT_DURATION;
    /**
     * In pixels. These are applied in calculateDtToFit, added at the start side and subtracted at
     * the end side.
     */
    public int startOffset;
    public int endOffset;

    public VectorProvider vectorProvider;
    public ScrollSpeed speed;

    public SnappySmoothScroller(Context context) {
        super(context);
    }

    public void setSnapPreference(SnapPreference snapPreference){
        this.snapPreference = snapPreference;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setStartOffset(int offset){
        this.startOffset = offset;
    }

    public void setEndOffset(int offset){
        this.endOffset = offset;
    }

    public void setVectorProvider(VectorProvider vectorProvider){
        this.vectorProvider = vectorProvider;
    }

    public void setInterpolator(Interpolator interpolator){
        this.interpolator = interpolator;
    }

    public void setTargetDuration(int targetDuration) {
        this.targetDuration = targetDuration;
    }

    /**
     * Estimates the scroll speed once, before the first seek step is handled by super.
     */
    @Override
    public void onSeekTargetStep(int dx, int dy, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {

        // The speed is estimated once per scroller. updateSpeed reads getTargetPosition, so the
        // target must be set before the scroll starts.
        if (speed == null) {
            // One time instantiation of the view metrics necessary for reasonable estimates.
            updateSpeed();
        }

        super.onSeekTargetStep(dx, dy, state, action);
    }

    /**
     * Scrolls the target view into its snapped position. See {@link SnappySmoothScroller#setSnapPreference(SnapPreference)}.
     * @param targetView The view selected to be our target of where we're scrolling to.
     * @param state The overall state of the RecyclerView/LayoutManager.
     * @param action The current update to the scroll we're invoking.
     */
    @Override
    public void onTargetFound(final View targetView, final RecyclerView.State state, final Action action) {
        // calculateDx/Dy give how far the view must move, and the scroll runs the opposite way,
        // hence the negation. The preferences passed in are ignored by calculateDtToFit, which
        // uses the snapPreference field.
        final int difX = -calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        final int difY = -calculateDyToMakeVisible(targetView, getVerticalSnapPreference());

        // The final snap always takes duration ms, whatever the distance.
        action.update(difX, difY, duration, interpolator);
    }

    @Override
    public int calculateTimeForScrolling(final int dx) {
        // Time is the share of the estimated distance covered. For example, distance 20000 with
        // time 500 and dx 10000 gives ratio 0.5, so 250 ms.
        if (speed == null || speed == NO_SPEED) {
            // We don't have a speed parameter, just do super.
            return super.calculateTimeForScrolling(dx);
        }

        // Share of the estimated distance that this step covers.
        final float ratio = dx / speed.distance;

        // Scale the time for the whole distance by that share.
        final int time = (int) (speed.time * ratio);

        // Return the time if it is valid. If it's less than 1, fall back onto super.
        if (time > 0) {
            return time;
        } else {
            // A result that truncates to 0 falls back. For example, dx 10 of 20000 gives 0.25 ms,
            // so the base timing is used.
            return super.calculateTimeForScrolling(dx);
        }
    }

    @Override
    public int calculateDxToMakeVisible(final View view, final int snapPreference) {
        final int dx = super.calculateDxToMakeVisible(view, snapPreference);

        // Zero means the view is already in place, so no layout lookups are made.
        if (dx == 0) {
            return dx;
        }

        // START and END clamp at the list edge the content is moving toward. CENTER picks the
        // clamp by the sign of the move.
        switch (this.snapPreference) {
            case START: {
                return clampHorizontalEnd(dx);
            }
            case END: {
                return clampHorizontalStart(dx);
            }
            case CENTER: {
                if (dx > 0) {
                    return clampHorizontalStart(dx);
                }

                return clampHorizontalEnd(dx);
            }
        }

        // Default and Visible
        return dx;
    }

    @Override
    public int calculateDyToMakeVisible(final View view, final int snapPreference) {
        final int dy = super.calculateDyToMakeVisible(view, snapPreference);

        if (dy == 0) {
            return dy;
        }

        switch (this.snapPreference) {
            case START: {
                return clampVerticalEnd(dy);
            }
            case END: {
                return clampVerticalStart(dy);
            }
            case CENTER: {
                if (dy > 0) {
                    return clampVerticalStart(dy);
                }

                return clampVerticalEnd(dy);
            }
        }

        // Default and Visible
        return dy;
    }

    /**
     * Delegates to the vector provider, if one is set.
     * @param targetPosition The selected position we are trying to make our view snap to.
     * @return PointF vector, or null without a vector provider
     */
    @Override
    public PointF computeScrollVectorForPosition(final int targetPosition) {
        if (vectorProvider != null) {
            return vectorProvider.computeScrollVectorForPosition(targetPosition);
        }

        return null;
    }

    @Override
    public int calculateDtToFit(final int viewStart, final int viewEnd, final int boxStart, final int boxEnd, final int snapPreference) {
        // Box 0..1000 and view 400..600: START gives -400 + startOffset, and END gives 400 -
        // endOffset.
        switch (this.snapPreference) {
            case START: {
                return (boxStart - viewStart) + startOffset;
            }

            case END: {
                return (boxEnd - viewEnd) - endOffset;
            }

            case CENTER: {
                // For example, box 0..1000 and view 100..300 give 800/2 - 100 = 300, which moves
                // the view to 400..600.
                return ((boxEnd - boxStart) - (viewEnd - viewStart)) / 2 - viewStart + boxStart;
            }

            case VISIBLE: {
                // The start side is checked first, so a view larger than the box is start-aligned.
                // A view already inside the box gives 0.
                final int dtStart = (boxStart - viewStart) + startOffset;
                if (dtStart > 0) {
                    return dtStart;
                }

                final int dtEnd = (boxEnd - viewEnd) - endOffset;
                if (dtEnd < 0) {
                    return dtEnd;
                }

                return 0;
            }
        }

        // Any other preference uses super's rule with the preference passed in.
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
    }

    /**
     * Limits the scroll amount so that the last item's right edge does not move past the end of the list.
     *
     * @param dx The horizontal scroll amount computed so far
     * @return Our update to the net amount left to scroll
     */
    private int clampHorizontalEnd(final int dx) {
        final RecyclerView.LayoutManager lm = getLayoutManager();

        // Returns 0 when there is no manager or the axis cannot scroll, so START, END and CENTER
        // never move along the axis the list does not scroll.
        if (lm == null || !lm.canScrollHorizontally()) {
            return 0;
        }

        // We are heading to the right side of the view
        final View lastChild = lm.getChildAt(lm.getChildCount() - 1);
        final int pos = lm.getPosition(lastChild);

        // Make sure we're at the end of our layout manager or we don't need to adjust the scroll amount
        if (pos != lm.getItemCount() - 1) {
            return dx;
        }

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
        // For example, width 1080, no padding, and the last child's right edge at 1280 give a
        // clamp of -200. A request of -500 becomes -200.
        final int clampAmount = lm.getWidth() - lm.getPaddingRight() - (lm.getDecoratedRight(lastChild) + lp.rightMargin);

        if (dx < clampAmount) {
            return clampAmount;
        }

        return dx;
    }

    /**
     * Limits the scroll amount so that the first item's left edge does not move past the start of the list.
     *
     * @param dx The horizontal scroll amount computed so far
     * @return Our update to the net amount left to scroll
     */
    private int clampHorizontalStart(final int dx) {
        final RecyclerView.LayoutManager lm = getLayoutManager();

        if (lm == null || !lm.canScrollHorizontally()) {
            return 0;
        }

        // We are heading to the left side of the view.
        final View firstChild = lm.getChildAt(0);
        final int pos = lm.getPosition(firstChild);

        if (pos != 0) {
            return dx;
        }

        // Make sure we don't scroll too far left.
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
        // For example, no padding and the first child's left edge at -300 give a clamp of 300. A
        // request of 500 becomes 300.
        final int clampAmount = -(lm.getDecoratedLeft(firstChild) - lp.leftMargin) + lm.getPaddingLeft();

        if (dx > clampAmount) {
            return clampAmount;
        }

        return dx;
    }

    /**
     * Limits the scroll amount so that the first item's top edge does not move past the start of the list.
     *
     * @param dy The vertical scroll amount computed so far
     * @return Our update to the net amount left to scroll
     */
    private int clampVerticalStart(final int dy) {
        final RecyclerView.LayoutManager lm = getLayoutManager();

        if (lm == null || !lm.canScrollVertically()) {
            return 0;
        }

        // We are heading to the top side of the view
        final View firstChild = lm.getChildAt(0);
        final int pos = lm.getPosition(firstChild);

        if (pos != 0) {
            return dy;
        }

        // Make sure we don't scroll too far up.
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
        final int clampAmount = -(lm.getDecoratedTop(firstChild) - lp.topMargin) + lm.getPaddingTop();

        if (dy > clampAmount) {
            return clampAmount;
        }

        return dy;
    }

    /**
     * Limits the scroll amount so that the last item's bottom edge does not move past the end of the list.
     *
     * @param dy The vertical scroll amount computed so far
     * @return Our update to the net amount left to scroll
     */
    private int clampVerticalEnd(final int dy) {
        final RecyclerView.LayoutManager lm = getLayoutManager();

        if (lm == null || !lm.canScrollVertically()) {
            return 0;
        }

        // We are heading to the bottom of the view
        final View lastChild = lm.getChildAt(lm.getChildCount() - 1);
        final int pos = lm.getPosition(lastChild);

        // Make sure we're at the end of our layout manager or we don't need to adjust the scroll amount
        if (pos != lm.getItemCount() - 1) {
            return dy;
        }

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
        // The vertical counterpart of clampHorizontalEnd: with a last bottom edge 200 px below the
        // list's padded bottom, a request of -500 becomes -200.
        final int clampAmount = lm.getHeight() - lm.getPaddingBottom() - (lm.getDecoratedBottom(lastChild) + lp.bottomMargin);

        if (dy < clampAmount) {
            return clampAmount;
        }

        return dy;
    }

    /**
     * Estimates the distance to the target from the average size of the attached views and, for long distances,
     * stores a speed so that the whole distance takes the target duration.
     */
    private void updateSpeed() {
        final RecyclerView.LayoutManager lm = getLayoutManager();

        if (lm == null ||
                lm.getChildCount() <= 0 ||
                lm.getItemCount() <= 0 ||
                (!lm.canScrollHorizontally() && !lm.canScrollVertically())) {
            // Default to no speed parameter.
            speed = NO_SPEED;
            return;
        }

        final View firstView = lm.getChildAt(0);
        final int firstViewPosition = lm.getPosition(firstView);

        int totalWidth = 0;
        int totalHeight = 0;

        // The average child size stands in for unseen items. For example, 10 children totalling
        // 2000 px give 200 px per position.
        for (int i = 0; i < lm.getChildCount(); i++) {
            final View iView = lm.getChildAt(i);
            totalWidth += iView.getWidth();
            totalHeight += iView.getHeight();
        }

        // Our approximation is how many pixels the average view takes up
        int dx = 0;
        int dy = 0;

        if (lm.canScrollHorizontally()) {
            dx = totalWidth / lm.getChildCount();

            // Calculate the distance needed to get to our target.
            dx = Math.abs(dx * (firstViewPosition - getTargetPosition()));
        }

        if (lm.canScrollVertically()) {
            dy = totalHeight / lm.getChildCount();

            // Calculate the distance needed to get to our target.
            dy = Math.abs(dy * (firstViewPosition - getTargetPosition()));
        }

        // The squares are taken in long because 50000 px squared already exceeds int. For example,
        // dy = 100 positions × 200 px = 20000 gives dist 20000.
        final int dist = (int) Math.sqrt(((long) dx * dx) + ((long) dy * dy));

        // Only long distances get their own speed.
        if (dist > DISTANCE_THRESHOLD) {
            // For example, dist 20000 above the threshold with targetDuration 500 spreads 500 ms
            // over the whole jump.
            speed = new ScrollSpeed(dist, targetDuration);
        }

        // Shorter jumps become NO_SPEED, so later steps do not estimate again.
        if (speed == null) {
            speed = NO_SPEED;
        }
    }

    /**
     * Distance is in pixels and time in ms. Both are floats, so the ratio in
     * calculateTimeForScrolling is not integer division.
     */
    public static class ScrollSpeed {
        public final float distance;
        public final float time;

        public ScrollSpeed(float distance, float time){
            this.distance = distance;
            this.time = time;
        }
    }

    public interface VectorProvider {
        PointF computeScrollVectorForPosition(int targetPosition);
    }

    /**
     * Collects settings for many scrollers. A duration of -1 and null references mean the scroller
     * keeps its own defaults.
     */
    public static class Builder {

        public SnapPreference snapPreference;
        public Interpolator interpolator;
        public int duration = -1;
        public int targetDuration = -1;
        public int startOffset;
        public int endOffset;
        public int targetPosition;
        public VectorProvider vectorProvider;

        public Builder() {
        }

        public Builder setSnapPreference(SnapPreference snapPreference) {
            this.snapPreference = snapPreference;
            return this;
        }
        public Builder setTargetDuration(int targetDuration) {
            this.targetDuration = targetDuration;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setBothOffsets(int offset) {
            this.startOffset = offset;
            this.endOffset = offset;
            return this;
        }

        public Builder setEndOffset(int endOffset) {
            this.endOffset = endOffset;
            return this;
        }

        public Builder setStartOffset(int startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
            return this;
        }

        public Builder setVectorProvider(VectorProvider vectorProvider) {
            this.vectorProvider = vectorProvider;
            return this;
        }

        public SnappySmoothScroller build(Context context) {
            final SnappySmoothScroller scroller = new SnappySmoothScroller(context);
            final int targetPosition = this.targetPosition;
            scroller.setTargetPosition(targetPosition);

            if (vectorProvider != null) {
                scroller.setVectorProvider(vectorProvider);
            }

            if (this.snapPreference != null) {
                scroller.setSnapPreference(this.snapPreference);
            }

            // The check is >= 0, so 0 is accepted as a duration.
            if (this.duration >= 0) {
                scroller.setDuration(this.duration);
            }

            if (this.interpolator != null) {
                scroller.setInterpolator(this.interpolator);
            }

            if (this.targetDuration >= 0) {
                scroller.setTargetDuration(this.targetDuration);
            }

            // Offsets are always copied, 0 unless set.
            scroller.setStartOffset(this.startOffset);
            scroller.setEndOffset(this.endOffset);

            return scroller;
        }
    }
}
