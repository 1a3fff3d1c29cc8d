/*
 * Adapts a LinearLayoutManager to SnappySmoothScroller's VectorProvider by forwarding the
 * direction query unchanged.
 */
package app.view.scroll;

import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melrato.app.widget.SnappySmoothScroller.SnappySmoothScroller;

/**
 * VectorProvider implementation that works for RecyclerViews backed by the
 * {@link LinearLayoutManager}.
 */
public class LinearScrollVectorProvider implements SnappySmoothScroller.VectorProvider {
    public LinearLayoutManager layoutManager;

    public LinearScrollVectorProvider(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // LinearLayoutManager returns null when it has no children, and the caller receives that
        // null as well.
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }
}
