/*
 * ScrollView that reports each change of its vertical scroll offset to one optional listener,
 * which receives only the new top offset.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ZXScrollView extends ScrollView {

    private ScrollListener listener;


    /**
     * Redeclared as public so outside code can read the total scrollable content height, which
     * View keeps protected.
     */
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public ZXScrollView(Context context) {
        super(context);
    }

    public ZXScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // No listener exists until setOnScrollListener is called, hence the check. The horizontal
        // offsets are not passed on.
        if(listener != null){
            listener.onScroll(t);
        }
    }

    public void setOnScrollListener(ScrollListener listener){
        this.listener = listener;
    }

    public interface ScrollListener{
        void onScroll(int scrollY);
    }
}
