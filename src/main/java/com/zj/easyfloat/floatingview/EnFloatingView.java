package com.zj.easyfloat.floatingview;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.melrato.app.R;

public class EnFloatingView extends FloatingMagnetView {
    private final ImageView iconView;

    public EnFloatingView(@NonNull Context context) {
        this(context, R.layout.en_floating_view);
    }

    /**
     * The layout is inflated into this view first. It must contain
     * R.id.icon, or iconView is null and setIconImage throws.
     */
    public EnFloatingView(@NonNull Context context, @LayoutRes int iconLayoutRes) {
        super(context, null);
        inflate(context, iconLayoutRes, this);
        iconView = findViewById(R.id.icon);
    }

    public void setIconImage(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

}
