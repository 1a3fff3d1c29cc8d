/*
 * MagicIndicator pager title at 16 sp whose normal and selected colors come from the theme's third
 * and title text colors, and which is drawn in fake bold while selected.
 */
package com.melrato.app.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

import app.util.ThemeColorUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ZXIndicatorTitleView extends SimplePagerTitleView {
    public int normalColor;
    public int selectedColor;
    public ZXIndicatorTitleView(Context context) {
        super(context);
        normalColor = ThemeColorUtil.getTextColorThird(context);
        selectedColor = ThemeColorUtil.getTextColorTitle(context);
        setNormalColor(normalColor);
        setSelectedColor(selectedColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        // setPaintFlags replaces the whole flag set, so this drops the fake-bold flag set in
        // onSelected and keeps only anti-aliasing.
        setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    }
}
