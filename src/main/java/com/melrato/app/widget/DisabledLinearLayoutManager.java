/*
 * A LinearLayoutManager whose vertical scrolling can be switched off: while the flag is false,
 * canScrollVertically reports false.
 */
package com.melrato.app.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 可临时禁止竖向滚动的 LinearLayoutManager（侧滑关闭动画期间禁止列表滚动）
 */
public class DisabledLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public DisabledLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both the flag and the superclass must allow scrolling, so re-enabling never lets a
        // horizontal manager scroll vertically.
        return scrollEnabled && super.canScrollVertically();
    }
}
