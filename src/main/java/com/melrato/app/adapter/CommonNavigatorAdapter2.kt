/*
 * Supplies a MagicIndicator tab strip for a ViewPager2, turning each entry of the title list into
 * a clickable title view and drawing one rounded line under the current tab. The constructor
 * registers a page-change callback that forwards the pager's scroll and selection events to the
 * indicator, so swipes move the indicator and tapping a title moves the pager. getCount,
 * getTitleView and getIndicator are the hooks the navigator uses to build the strip, and all of
 * them read state set up in init.
 */
package com.melrato.app.adapter

import android.content.Context
import androidx.viewpager2.widget.ViewPager2
import app.util.DensityUtils
import app.util.ThemeColorUtil
import com.melrato.app.widget.ZXIndicatorTitleView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class CommonNavigatorAdapter2(indicator: MagicIndicator, titleList: List<String>, viewPager: ViewPager2) : CommonNavigatorAdapter() {

    /**
     * Replaced by the constructor's title list, so the tab count and the labels always follow that
     * list, and getTitleView expects an index below its size.
     */
    private var titles: List<String> = ArrayList()
    private val horizontalPadding = DensityUtils.create(6.0f)
    val titleWidth = DensityUtils.create(30.0f)
    var viewPager: ViewPager2

    init {
        this.titles = titleList
        this.viewPager = viewPager

        // Forwards the pager's scroll and selection events to the indicator
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }
        })
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
        val simplePagerTitleView = ZXIndicatorTitleView(context)
        simplePagerTitleView.text = titles[index]
        // Each side gets twice horizontalPadding, and top and bottom both get
        // DensityUtils.create(10.0f).
        simplePagerTitleView.setPadding(horizontalPadding * 2, DensityUtils.create(10.0f), horizontalPadding * 2, DensityUtils.create(10.0f))
        simplePagerTitleView.setOnClickListener {
            // Only the pager is changed here; its page callbacks, registered in init, then move
            // the indicator.
            viewPager.setCurrentItem(index)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context?): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // With MODE_EXACTLY the line is drawn at the fixed lineWidth set below rather than
        // spanning the title.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.roundRadius = DensityUtils.create(2.0f).toFloat()
        // A zero offset keeps the line on the bottom edge of the strip.
        indicator.yOffset = 0f
        indicator.setColors(ThemeColorUtil.getBrandGreen(context))
        indicator.lineHeight = DensityUtils.create(2.0f).toFloat()
        indicator.lineWidth = DensityUtils.create(16.0f).toFloat()
        return indicator
    }

}
