package com.melrato.app.activity.live;

/**
 * 直播页列表中的一个模块
 */
public interface LiveListItem {
}
