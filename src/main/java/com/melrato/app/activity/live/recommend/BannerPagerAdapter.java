package com.melrato.app.activity.live.recommend;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.live.ui.holder.BaseViewHolder2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An abstract implementation of the PagerAdapter that can run an auto scroll task to scroll to the next page every few seconds.
 * The Adapter also gives an getItem(position), abstract method for getting the datas associated with a specific position.
 * An abstract createViewHolder(ViewGroup container) and bindViewHolder(VH viewHolder, T item) for view creation are also included.
 * Default behavior for the 'destroyItem' method is to recycle the recyclable view.
 *
 * @param <T>  The type of the data in the adapter
 * @param <VH> The type of the BaseViewHolder2
 */
public abstract class BannerPagerAdapter<T, VH extends BaseViewHolder2> extends PagerAdapter {
    /**
     * Delay between automatic page changes, in milliseconds, as Handler.postDelayed expects.
     */
    public static final int AUTO_SCROLL_DELAY = 4500;

    public ArrayList<View> recycledViews = new ArrayList<>();
    public Handler handler = new Handler();

    public AutoScrollTask autoScrollTask;

    public ViewPager viewPager;

    public BannerPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Touches pause auto-scroll so it never fights a drag, and resume it once the finger is
        // lifted.
        this.viewPager.setOnTouchListener(new View.OnTouchListener() { // Disables the auto scroll when the user is touching the view pager
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopAutoScroll();
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startAutoScroll();
                }

                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false; // Forward the event to the View
            }
        });

        // The task holds the adapter only weakly, so a post still queued in the Handler does not
        // keep the adapter alive.
        autoScrollTask = new AutoScrollTask(this);
        startAutoScroll();
    }

    private void startAutoScroll() {
        // Clearing any pending post first keeps at most one task queued, even when UP or CANCEL
        // arrives repeatedly, and restarts the full delay.
        stopAutoScroll();
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY);
    }

    private void stopAutoScroll() {
        if (autoScrollTask != null) {
            handler.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeViewInLayout(view);

        // The pool grows while it holds three or fewer views, so it never exceeds four.
        if (recycledViews.size() <= 3) {
            recycledViews.add(view);
        }
    }

    @Override
    public int getCount() {
        if (isLoopEnabled()) {
            // With looping, the pager has 100 pages per item, e.g. 3 items give 300 pages, and
            // toRealPosition maps each page back to an item.
            return getItemCount() * 50 * 2;
        } else {
            return getItemCount();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        // A recycled view still carries its holder in its tag, set when it was first created.
        if (recycledViews.size() > 0) {
            view = recycledViews.remove(0);
        }

        VH viewHolder;
        if (view == null) { // There is no recycled view, create a new one next
            viewHolder = createViewHolder(container);

            view = viewHolder.itemView;
            view.setTag(viewHolder);
        } else { // A view has been recycled, so bind the data next
            viewHolder = (VH) view.getTag();
        }

        container.addView(view);
        // Binding runs for both new and recycled views, so a reused view always shows the item for
        // this position.
        bindViewHolder(viewHolder, getItem(toRealPosition(position)));
        return view;
    }

    private void scrollToNextPage() {
        if (viewPager != null) {
            int count = getCount();
            // At page count - 1 the pager jumps back to page 0; on any other page it advances by
            // one.
            if (viewPager.getCurrentItem() == count - 1) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * A weak referenced runnable that scrolls view pager to next page
     */
    public static class AutoScrollTask implements Runnable {
        public WeakReference<BannerPagerAdapter> adapterReference;

        public AutoScrollTask(BannerPagerAdapter bannerPagerAdapter) {
            adapterReference = new WeakReference<BannerPagerAdapter>(bannerPagerAdapter);
        }

        @Override
        public void run() {
            BannerPagerAdapter bannerPagerAdapter = adapterReference.get();
            if (bannerPagerAdapter != null) {
                bannerPagerAdapter.scrollToNextPage();
                // Rescheduling makes the task repeat; once the adapter has been collected, the
                // chain stops.
                bannerPagerAdapter.startAutoScroll();
            }
        }
    }

    /**
     * @return The real position in the data array given the index of the ViewPager.
     */
    public int toRealPosition(int pagerPosition) {
        // An empty list returns 0 rather than dividing by zero. Example: page 7 with 3 items gives
        // index 1.
        return getItemCount() != 0 ? pagerPosition % getItemCount() : 0;
    }

    public boolean isLoopEnabled() {
        // Looping needs at least two items; a single banner gets one page.
        return getItemCount() > 1;
    }

    /**
     * @return The number of elements in the data list
     */
    public abstract int getItemCount();

    /**
     * @return The data associated with an item position
     */
    public abstract T getItem(int position);

    /**
     * Create a new ViewHolder according to a ViewGroup container
     */
    public abstract VH createViewHolder(ViewGroup container);

    /**
     * Bind a new ViewHolder according to the datas defined by the Item
     */
    public abstract void bindViewHolder(VH viewHolder, T item);
}
