/*
 * A WebView that ignores its parent's height limit when it measures, so it grows to the full
 * height of its content and the list around it does the scrolling.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 放在 RecyclerView 条目里的 WebView：高度撑开到内容的全部高度，由外层列表负责滚动
 */
public class RecyclerViewFitWebView extends WebView {

    public RecyclerViewFitWebView(Context context) {
        super(context);
    }

    public RecyclerViewFitWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewFitWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec becomes AT_MOST with a very large size. The shift by two keeps that size
        // inside the bits MeasureSpec uses for sizes, which are below its two mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
