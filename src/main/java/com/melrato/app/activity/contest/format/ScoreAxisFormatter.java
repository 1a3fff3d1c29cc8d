/*
 * Labels score axis values as the nearest integer via Math.round, so 2.5 shows "3" and 2.4 shows
 * "2".
 */
package com.melrato.app.activity.contest.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * 分数轴（每题得分）的标签：取整显示
 */
public class ScoreAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf(Math.round(value));
    }
}
