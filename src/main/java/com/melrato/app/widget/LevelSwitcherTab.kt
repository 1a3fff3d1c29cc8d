/*
 * Shows a two-option tab switcher made from a layout of two text views, labelled from the
 * tab_first and tab_second XML attributes. Tapping a tab calls selectTab, which first asks the
 * listener whether switching is allowed. It then marks only the chosen tab selected and bold, and
 * reports that tab's index and label to the listener. The first tab starts selected but not bold,
 * because init sets the selected flag directly instead of calling selectTab.
 */
package com.melrato.app.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.melrato.libbase.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class LevelSwitcherTab(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The list order is the tab index: 0 is level_1 and 1 is level_2.
     */
    var list: ArrayList<TextView> = ArrayList()
    var listener: LevelSwitcherListener? = null
    var firstTabStr: String = ""
    var secondTabStr: String = ""

    init {
        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.LevelSwitcherTab)
        // A missing attribute leaves the label empty instead of null.
        firstTabStr = typedArray.getString(R.styleable.LevelSwitcherTab_tab_first) ?: ""
        secondTabStr = typedArray.getString(R.styleable.LevelSwitcherTab_tab_second) ?: ""
        typedArray.recycle()

        var rootView = LayoutInflater.from(context).inflate(R.layout.base_layout_level_switcher, this, true)
        var level1View: TextView = rootView.findViewById(R.id.level_1)
        var level2View: TextView = rootView.findViewById(R.id.level_2)
        list.add(level1View)
        list.add(level2View)
        level1View.text = firstTabStr
        level2View.text = secondTabStr
        list.forEachIndexed { index, textView ->
            textView.setOnClickListener { 
                selectTab(index)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        list[0].setSelected(true)
    }

    fun selectTab(index: Int) {
        // With no listener, tabs always switch; a listener whose canSelectTab returns false blocks
        // the change, so the styling stays as it was and no callback fires.
        if (listener != null && listener?.canSelectTab() == false) {
            return
        }
        list.forEachIndexed { tabIndex, textView ->
            run {
                textView.setSelected(tabIndex == index)
                textView.setTypeface(null, if (textView.isSelected) Typeface.BOLD else Typeface.NORMAL)
            }
        }
        // Index must be 0 or 1, because list[index] is read after the loop has already restyled
        // every tab.
        listener?.onTabSelected(index, list[index].text.toString())
    }

    fun setLevelListener(listener: LevelSwitcherListener) {
        this.listener = listener
    }
}
