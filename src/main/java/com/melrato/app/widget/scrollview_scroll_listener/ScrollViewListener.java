/*
 * Receives the scrolling view plus the new (x, y) and previous (oldX, oldY) scroll offsets, in
 * pixels.
 */
package com.melrato.app.widget.scrollview_scroll_listener;

/**
 * {@link ObservableScrollView} 的滚动回调
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
