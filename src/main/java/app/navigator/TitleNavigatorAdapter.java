/*
 * Feeds MagicIndicator's CommonNavigator with one colour-fading text title per entry of titles and
 * one fixed-size line indicator under the selected title. The navigator asks getCount for the
 * number of tabs and then builds each title view by index. The click listener on each title turns
 * the shared ViewPager to that index. A colour passed as null is looked up from the theme again
 * each time a view is built, using the Context the navigator passes in.
 */
package app.navigator;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import java.util.List;

import app.util.DensityUtils;
import app.util.ThemeColorUtil;

/**
 * Text tabs over a ViewPager: tapping a title turns the pager to its page, and a short line marks
 * the current one. Without colours the theme's text and brand colours are used.
 */
public class TitleNavigatorAdapter extends CommonNavigatorAdapter {

    /**
     * Kept by reference, so getCount reports the list's size at the moment the navigator asks; a
     * null list gives no tabs.
     */
    private final List<String> titles;
    private final ViewPager viewPager;
    /**
     * Boxed so that null can mean "use the theme colour". Any int, 0 included, counts as a given
     * colour.
     */
    private final Integer normalColor;
    private final Integer selectedColor;
    private final Integer indicatorColor;

    public TitleNavigatorAdapter(List<String> titles, ViewPager viewPager) {
        // All three colours are null, so every colour comes from the theme.
        this(titles, viewPager, null, null, null);
    }

    public TitleNavigatorAdapter(List<String> titles, ViewPager viewPager, Integer normalColor, Integer selectedColor, Integer indicatorColor) {
        this.titles = titles;
        this.viewPager = viewPager;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.indicatorColor = indicatorColor;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
        // index runs from 0 to getCount() - 1, so it always fits the list the count was taken
        // from.
        titleView.setText(titles.get(index));
        titleView.setNormalColor(normalColor != null ? normalColor : ThemeColorUtil.getTextColorThird(context));
        titleView.setSelectedColor(selectedColor != null ? selectedColor : ThemeColorUtil.getTextColorTitle(context));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is captured per view, so each title turns the pager to its own page;
                // tapping the current title sets the same item again.
                viewPager.setCurrentItem(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY draws the line at the fixed width below, 16dp, rather than at the title's
        // width; a 1dp radius on a 2dp-high line rounds both ends fully.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(DensityUtils.dpToPx(16));
        indicator.setLineHeight(DensityUtils.dpToPx(2));
        indicator.setRoundRadius(DensityUtils.dpToPx(1));
        indicator.setColors(indicatorColor != null ? indicatorColor : ThemeColorUtil.getBrandGreen(context));
        return indicator;
    }
}
