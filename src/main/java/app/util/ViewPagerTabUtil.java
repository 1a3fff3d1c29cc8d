/*
 * Links a ViewPager to a MagicIndicator through a CommonNavigator in adjust mode, so the tabs
 * share the indicator's width. Title views come from TitleNavigatorAdapter, and each is wrapped
 * here with a hidden red dot badge. ViewPagerHelper then feeds the pager's scrolls and page
 * changes to the indicator, which passes them down to the title views. The shared INSTANCE holds
 * no state, so each bind builds a new navigator.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import java.util.List;

import app.navigator.TitleNavigatorAdapter;

/**
 * Puts evenly spread text tabs for the pager's pages on a MagicIndicator and keeps the two in step.
 */
public class ViewPagerTabUtil {

    public static final ViewPagerTabUtil INSTANCE = new ViewPagerTabUtil();

    private ViewPagerTabUtil() {
    }

    /**
     * The colours are colour resources: titles, the current title, the line under it.
     */
    public void bind(Context context, MagicIndicator indicator, List<String> titles, ViewPager viewPager,
                     int normalColorRes, int selectedColorRes, int indicatorColorRes) {
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdjustMode(true);
        // The three colour resources are resolved to colour ints once, at bind time, with the
        // context passed in.
        navigator.setAdapter(new TitleNavigatorAdapter(titles, viewPager,
                ContextCompat.getColor(context, normalColorRes),
                ContextCompat.getColor(context, selectedColorRes),
                ContextCompat.getColor(context, indicatorColorRes)) {
            /**
             * The room marks a tab with news by the title's view_badge: each title is a
             * CommonPagerTitleView holding the text title and a red dot that starts hidden.
             */
            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // The adapter's own title view, which must be a View for the cast below; it stays
                // the visible text inside the wrapper.
                final IPagerTitleView text = super.getTitleView(context, index);
                CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                titleView.setContentView((View) text);
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.RED);
                View badge = new View(context);
                // This id is how other code finds the dot inside the title view in order to show
                // it.
                badge.setId(R.id.view_badge);
                badge.setBackground(dot);
                badge.setVisibility(View.GONE);
                // A 6 dp square, pinned to the top end corner of the wrapper.
                int size = DensityUtils.dpToPx(6);
                titleView.addView(badge, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
                // The navigator reports selection and scrolling only to the wrapper, so each
                // callback is forwarded to the inner text view. Without this, the inner title
                // would never receive its selected, deselected or scroll states.
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        text.onSelected(index, totalCount);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        text.onDeselected(index, totalCount);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        text.onLeave(index, totalCount, leavePercent, leftToRight);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        text.onEnter(index, totalCount, enterPercent, leftToRight);
                    }
                });
                return titleView;
            }
        });
        // This replaces any navigator the indicator already had. bind then adds a page change
        // listener to the pager that forwards its events to the indicator.
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }
}
