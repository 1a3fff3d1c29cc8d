/*
 * A DefaultItemAnimator with change animations turned off, so a changed item is rebound in its
 * existing ViewHolder and does not cross-fade between two holders.
 */
package com.melrato.app.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * notifyItemChanged 时不做淡入淡出（避免条目刷新闪烁），其余动画同 DefaultItemAnimator
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
