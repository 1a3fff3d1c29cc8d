package app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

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
        navigator.setAdapter(new TitleNavigatorAdapter(titles, viewPager,
                ContextCompat.getColor(context, normalColorRes),
                ContextCompat.getColor(context, selectedColorRes),
                ContextCompat.getColor(context, indicatorColorRes)));
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }
}
