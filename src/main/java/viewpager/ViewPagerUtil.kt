package viewpager

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

/**
 * ViewPager2 tuning for the question pagers.
 */
object ViewPagerUtil {

    /**
     * Makes a page turn need a longer drag: the pager's touch slop is multiplied by factor, so
     * scrolling inside a page (a formula, a table) doesn't flip to the next question. ViewPager2
     * keeps its RecyclerView private, so it is reached by reflection; when that fails the pager
     * keeps its default.
     */
    @JvmStatic
    fun setSensitivity(pager: ViewPager2, factor: Float) {
        try {
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            val recyclerView = recyclerViewField.get(pager) as RecyclerView
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val touchSlop = touchSlopField.get(recyclerView) as Int
            touchSlopField.set(recyclerView, (touchSlop * factor).toInt())
        } catch (e: Exception) {
            Log.w("ViewPagerUtil", "touch slop not changed", e)
        }
    }
}

/**
 * Leaves a 10dp gap between pages while they are dragged.
 */
fun ViewPager2.setPageMargin() {
    setPageTransformer(MarginPageTransformer((10 * resources.displayMetrics.density).toInt()))
}
