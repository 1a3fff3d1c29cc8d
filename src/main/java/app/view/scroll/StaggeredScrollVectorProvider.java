/*
 * Gives SnappySmoothScroller a unit direction vector toward a target adapter position for a
 * StaggeredGridLayoutManager. The direction is +1 or -1, found by comparing the target with the
 * adapter position of the child at index 0 and flipped for a reversed layout. It is placed on the
 * x axis for a horizontal layout and on the y axis otherwise.
 */
package app.view.scroll;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melrato.app.widget.SnappySmoothScroller.SnappySmoothScroller;

/**
 * VectorProvider implementation that works for RecyclerViews backed by the
 * {@link StaggeredGridLayoutManager}.
 */
public class StaggeredScrollVectorProvider implements SnappySmoothScroller.VectorProvider {
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = -1;

    public StaggeredGridLayoutManager layoutManager;

    public StaggeredScrollVectorProvider(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        final int span = computeDirection(targetPosition);
        if (span == 0) {
            return null;
        }
        if (layoutManager.getOrientation() == StaggeredGridLayoutManager.HORIZONTAL) {
            return new PointF(span, 0);
        } else {
            return new PointF(0, span);
        }
    }

    private int computeDirection(int targetPosition) {
        if (layoutManager.getChildCount() == 0) {
            // With no children, there is no position to compare with, so the sign comes from the
            // layout direction alone: backward normally and forward when reversed.
            return layoutManager.getReverseLayout() ? DIRECTION_FORWARD : DIRECTION_BACKWARD;
        }

        // With the first child at position 10 and no reverse layout, target 3 gives (true ==
        // false), which is backward (-1), and target 20 gives forward (+1). A target equal to 10
        // also counts as forward, and reverse layout flips every result.
        return ((targetPosition < getFirstVisiblePosition()) == layoutManager.getReverseLayout())
                ? DIRECTION_FORWARD : DIRECTION_BACKWARD;
    }

    private int getFirstVisiblePosition() {
        if (layoutManager.getChildCount() == 0) {
            return 0;
        }
        // Child index 0 stands in for the first visible item; its adapter position is the
        // reference that computeDirection compares against.
        final View firstVisibleView = layoutManager.getChildAt(0);
        return layoutManager.getPosition(firstVisibleView);
    }
}
