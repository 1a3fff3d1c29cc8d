/*
 * A DefaultItemAnimator that reuses the ViewHolder when an item changes instead of cross-fading,
 * and shortens remove animations to 200 milliseconds.
 */
package com.melrato.app.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * 侧滑菜单列表用：条目刷新时复用原 ViewHolder（不淡入淡出，侧滑状态不闪），删除动画加快
 */
public class SwipeItemAnimator extends DefaultItemAnimator {

    public SwipeItemAnimator() {
        setSupportsChangeAnimations(false);
        setRemoveDuration(200);
    }
}
