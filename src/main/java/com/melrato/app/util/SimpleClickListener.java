package com.melrato.app.util;

import android.view.View;

import app.util.ClickUtils;

/**
 * Click listener that drops fast repeated clicks: an accepted click calls onClicked, a dropped
 * one onIgnoredClick.
 */
public abstract class SimpleClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            onIgnoredClick();
        } else {
            onClicked();
        }
    }

    public abstract void onClicked();

    public abstract void onIgnoredClick();
}
