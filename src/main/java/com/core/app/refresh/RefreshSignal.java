/*
 * Process-wide singleton that stores a need-refresh boolean through SpUtil under the key
 * need_refresh.
 */
package com.core.app.refresh;

import android.content.Context;

import app.util.SpUtil;

/**
 * 刷新标记：学习目标等数据变化后，记下需要刷新的状态
 */
public class RefreshSignal {

    private static final String KEY_NEED_REFRESH = "need_refresh";
    /**
     * Built when the class loads, so getInstance needs no lock.
     */
    private static final RefreshSignal INSTANCE = new RefreshSignal();

    public static RefreshSignal getInstance() {
        return INSTANCE;
    }

    public void setNeedRefresh(Context context, boolean needRefresh) {
        SpUtil.putBoolean(context, KEY_NEED_REFRESH, needRefresh);
    }
}
