package app.swipe.adapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

import app.swipe.mode.SwipeModes;

/**
 * Tracks which rows are open and which SwipeLayouts are registered, following the current single
 * or multiple mode.
 */
public interface SwipeItemAdapter {
    //control multi or single
    void setMode(SwipeModes.Mode mode);

    SwipeModes.Mode getMode();

    // Bookkeeping open items
    void openItem(int position);
    void closeItem(int position);
    void closeAllItems();
    List<Integer> getOpenPositions();
    List<SwipeLayout> getOpenLayouts();
    /**
     * Counterpart of addSwipeLayout.
     */
    void removeSwipeLayout(SwipeLayout layout);

    /**
     * Bookkeeping SwipeLayout.
     * @param layout
     *      The SwipeLayout to register.
     */
    void addSwipeLayout(SwipeLayout layout);


    /**
     * @param position The position.
     * @return Whether the item at the position is open.
     */
    boolean isOpen(int position);
}
