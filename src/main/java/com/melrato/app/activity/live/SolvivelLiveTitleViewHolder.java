/*
 * Renders a section title as a bold TextView, styled entirely in bind from a 16 dp size used for
 * both text size and padding.
 */
package com.melrato.app.activity.live;

import android.view.View;
import android.widget.TextView;

import com.melrato.app.R;
import com.melrato.app.widget.BaseViewHolder;

import base.core.app.router.live.KeneiLiveItems;
import app.util.DensityUtils;
import app.util.ThemeColorUtil;

public class SolvivelLiveTitleViewHolder extends BaseViewHolder<KeneiLiveItems.TitleItem> {

    public TextView titleView;

    public SolvivelLiveTitleViewHolder(View view) {
        super(view);
    }

    @Override
    public void findViews() {
        // Works only when the item view is a TextView, which LiveClassAdapter supplies.
        titleView = (TextView ) itemView;
    }

    @Override
    public void bind(KeneiLiveItems.TitleItem item) {

        // 16 dp in pixels, e.g. 48 px at density 3; Paint.setTextSize takes pixels, so the text is
        // 48 px with 48 px left, top and right padding and 2 dp at the bottom.
        int padding = DensityUtils.dp2px(titleView.getContext(), 16);
        titleView.setTextColor(ThemeColorUtil.resolveColor(titleView.getContext(), R.attr.textColorTitle,
                R.color.textColorTitle));
        titleView.setText(item.title);
        // Bold is faked by the paint, so no bold typeface is needed.
        titleView.getPaint().setFakeBoldText(true);
        titleView.getPaint().setTextSize(padding);
        titleView.setPadding(padding, padding, padding, DensityUtils.dp2px(titleView.getContext(), 2));

    }
}
