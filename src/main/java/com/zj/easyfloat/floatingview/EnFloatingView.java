package com.zj.easyfloat.floatingview;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import h4.AppResources;

public class EnFloatingView extends FloatingMagnetView {
    private final ImageView iconView;

    public EnFloatingView(@NonNull Context context) {
        this(context, AppResources.LayoutResources.floatingView);
    }

    /**
     * The layout is inflated into this view first. It must contain
     * AppResources.IdResources.iconImage, or iconView is null and setIconImage throws.
     */
    public EnFloatingView(@NonNull Context context, @LayoutRes int iconLayoutRes) {
        super(context, null);
        inflate(context, iconLayoutRes, this);
        iconView = findViewById(AppResources.IdResources.iconImage);
    }

    public void setIconImage(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

}
