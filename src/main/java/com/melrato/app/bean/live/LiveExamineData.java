/*
 * Immutable item of the live page's examine entry list. Its position, icon resource id and label
 * are all final and set only by the constructor.
 */
package com.melrato.app.bean.live;

/**
 * 直播页"考察"入口的一项：位置、图标资源与文字。
 */
public class LiveExamineData {

    public final int index;
    public final int icon;
    public final String label;

    public LiveExamineData(int index, int icon, String label) {
        this.index = index;
        this.icon = icon;
        this.label = label;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
