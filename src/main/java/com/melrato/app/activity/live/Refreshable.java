/*
 * Single-method interface, so a lambda or method reference can implement it.
 */
package com.melrato.app.activity.live;

/**
 * 可由外部触发重新加载数据的页面
 */
public interface Refreshable {
    void refreshData();
}
