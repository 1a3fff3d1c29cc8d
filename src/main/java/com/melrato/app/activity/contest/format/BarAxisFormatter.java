/*
 * Turns chart X values into score-band labels, blank except at whole-number positions that are
 * keys of marks.
 */
package com.melrato.app.activity.contest.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Map;

/**
 * 分数段柱状图的 X 轴标签：每段从 mark 到 mark+10 显示为“mark~mark+10”，最高一段显示为“>mark”，
 * 不是分数段起点的位置不显示
 */
public class BarAxisFormatter implements IAxisValueFormatter {

    private final Map<Integer, Integer> marks;
    private final int lastMark;

    /**
     * @param marks    各分数段的起点
     * @param lastMark 最高一段的起点
     */
    public BarAxisFormatter(Map<Integer, Integer> marks, int lastMark) {
        this.marks = marks;
        this.lastMark = lastMark;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Example: 30.0 rounds to 30 and, if 30 is a key, gives "30~40", or ">30" when lastMark is
        // 30; 30.5 rounds to 31, which differs from the value, so it is blank.
        int mark = Math.round(value);
        if (mark != value || !marks.containsKey(mark)) {
            return "";
        }
        return mark == lastMark ? ">" + mark : mark + "~" + (mark + 10);
    }
}
