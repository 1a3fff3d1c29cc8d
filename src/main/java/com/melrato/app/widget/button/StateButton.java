/*
 * A button whose background and text colours follow three states: disabled, pressed and normal. It
 * uses three GradientDrawables inside one StateListDrawable and a matching ColorStateList. init
 * sets the default colours and corner radius, then installs its own background and text colours
 * only where the layout tag did not set android:background or android:textColor. Each colour
 * setter stores the value and rebuilds, and the background setters also reinstall the state
 * background, replacing any background from the layout. With round set, the corner radius follows
 * the view's height and is recomputed whenever the size changes.
 */
package com.melrato.app.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.ThemeColorUtil;

/**
 * 按状态着色的按钮：正常 / 按下 / 不可用三种状态各有背景色和文字色，可设圆角或两端全圆。
 * 默认主题绿底白字、不可用时灰底；布局里写了 android:background / android:textColor 时保留布局的设置，
 * 直到代码调用对应的 set 方法。
 */
public class StateButton extends AppCompatButton {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * These colours are ARGB values, not resource ids.
     */
    private int normalBackgroundColor;
    private int pressedBackgroundColor;
    private int unableBackgroundColor;

    private int normalTextColor;
    private int pressedTextColor;
    private int unableTextColor;

    /** 圆角半径（px） */
    private float radius;
    /** 两端全圆（半径取高度的一半） */
    private boolean round;

    private final GradientDrawable normalDrawable = new GradientDrawable();
    private final GradientDrawable pressedDrawable = new GradientDrawable();
    private final GradientDrawable unableDrawable = new GradientDrawable();
    private StateListDrawable stateBackground;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attributes are read straight from the AttributeSet by namespace and name, so only values
     * written on the tag itself count.
     */
    private void init(Context context, AttributeSet attrs) {
        int green = ThemeColorUtil.getBrandGreen(context);
        normalBackgroundColor = green;
        pressedBackgroundColor = darken(green);
        unableBackgroundColor = ThemeColorUtil.getDisabledColor(context);
        normalTextColor = Color.WHITE;
        pressedTextColor = Color.WHITE;
        unableTextColor = Color.WHITE;
        // The default corner radius is 4dp, which is 8px at density 2.
        radius = 4 * getResources().getDisplayMetrics().density;

        // The drawables get their colours before the background is installed.
        updateDrawables();
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            ensureOwnBackground();
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            updateTextColor();
        }
    }

    /**
     * Scales each RGB channel to 85% and truncates, keeping alpha; 0xFF40C080 becomes 0xFF36A36C,
     * since 64 gives 54, 192 gives 163 and 128 gives 108.
     */
    private static int darken(int color) {
        // The unsigned shift keeps alpha between 0 and 255 even when the sign bit is set.
        int a = color >>> 24;
        int r = (int) (((color >> 16) & 0xff) * 0.85f);
        int g = (int) (((color >> 8) & 0xff) * 0.85f);
        int b = (int) ((color & 0xff) * 0.85f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private void ensureOwnBackground() {
        // The background is installed only when the current one is something else or nothing, so
        // repeated setter calls do not reset the same drawable.
        if (getBackground() == null || getBackground() != stateBackground) {
            // The state list is built once; it holds the three GradientDrawables, so later colour
            // changes show without rebuilding it.
            if (stateBackground == null) {
                stateBackground = new StateListDrawable();
                // The first matching entry wins, so disabled takes priority over pressed, and the
                // empty state set matches everything else and serves as the default.
                stateBackground.addState(new int[]{-android.R.attr.state_enabled}, unableDrawable);
                stateBackground.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                stateBackground.addState(new int[]{}, normalDrawable);
            }
            setBackground(stateBackground);
        }
    }

    private void updateDrawables() {
        normalDrawable.setColor(normalBackgroundColor);
        pressedDrawable.setColor(pressedBackgroundColor);
        unableDrawable.setColor(unableBackgroundColor);
        // With round set, the radius is half the current height, so a 96px-tall button gets 48px
        // corners. Before layout the height is 0, and onSizeChanged applies the radius later.
        float r = round ? getHeight() / 2f : radius;
        for (GradientDrawable drawable : new GradientDrawable[]{normalDrawable, pressedDrawable, unableDrawable}) {
            drawable.setCornerRadius(r);
        }
        invalidate();
    }

    private void updateTextColor() {
        // The order is the same as the background's: disabled, then pressed, then the empty
        // default.
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}};
        setTextColor(new ColorStateList(states, new int[]{unableTextColor, pressedTextColor, normalTextColor}));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only round mode depends on the size; a fixed radius does not.
        if (round) {
            updateDrawables();
        }
    }

    public void setRound(boolean round) {
        this.round = round;
        updateDrawables();
    }

    public void setNormalBackgroundColor(int color) {
        this.normalBackgroundColor = color;
        ensureOwnBackground();
        // ensureOwnBackground runs first, so setting any background colour in code replaces a
        // background from the layout.
        updateDrawables();
    }

    public void setPressedBackgroundColor(int color) {
        this.pressedBackgroundColor = color;
        ensureOwnBackground();
        updateDrawables();
    }

    public void setUnableBackgroundColor(int color) {
        this.unableBackgroundColor = color;
        ensureOwnBackground();
        updateDrawables();
    }

    public void setNormalTextColor(int color) {
        this.normalTextColor = color;
        // The text setters always install the colour list, overriding an android:textColor from
        // the layout.
        updateTextColor();
    }

    public void setPressedTextColor(int color) {
        this.pressedTextColor = color;
        updateTextColor();
    }

    public void setUnableTextColor(int color) {
        this.unableTextColor = color;
        updateTextColor();
    }
}
