/*
 * Wraps a child such as a button and, while loading, shows a centred spinner over it and consumes
 * every touch so the child gets no clicks. showLoading creates the spinner the first time it runs
 * and reuses it afterwards. hideLoading only hides the spinner. Both touch overrides read the
 * loading flag that these two methods set.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 包裹一个按钮：showLoading 时在中间显示转圈并拦截点击，hideLoading 后恢复
 */
public class ClickLoadingLayout extends FrameLayout {

    private ProgressBar progressBar;
    private boolean loading;

    public ClickLoadingLayout(Context context) {
        super(context);
    }

    public ClickLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        if (progressBar == null) {
            // 24dp in pixels, which is 48px at density 2.
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            progressBar = new ProgressBar(getContext());
            addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        }
        // Moves the spinner to the end of the child list, so it draws above the wrapped child even
        // if that child was added after it.
        progressBar.bringToFront();
        progressBar.setVisibility(VISIBLE);
        loading = true;
    }

    public void hideLoading() {
        if (progressBar != null) {
            // If showLoading was never called, this only clears the flag.
            progressBar.setVisibility(GONE);
        }
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 加载中不把点击交给子 View，避免重复提交
        return loading || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While loading, intercepted events arrive here and are consumed, so the gesture does not
        // fall through to parent views.
        return loading || super.onTouchEvent(event);
    }
}
