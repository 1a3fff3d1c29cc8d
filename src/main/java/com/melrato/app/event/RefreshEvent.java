package com.melrato.app.event;

/**
 * 请求刷新当前列表。
 */
public class RefreshEvent {
}
