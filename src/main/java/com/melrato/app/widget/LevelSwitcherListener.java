package com.melrato.app.widget;

/**
 * {@link LevelSwitcherTab} 的切换回调
 */
public interface LevelSwitcherListener {

    /**
     * 返回 false 时本次点击不切换
     */
    boolean canSelectTab();

    void onTabSelected(int index, String title);
}
