/*
 * A row root view for use outside RecyclerView, checked at construction so itemView is never null.
 */
package app.live.ui.holder;

import android.view.View;

/**
 * 非 RecyclerView 场景（如 ViewPager 的页面）复用的 ViewHolder：持有条目根 View
 */
public class BaseViewHolder2 {

    public final View itemView;

    public BaseViewHolder2(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.itemView = itemView;
    }
}
