/*
 * Lists the three network kinds, each with a display name and a fixed index from 0 to 2 that
 * matches its declaration order.
 */
package com.melrato.app.bean;

/**
 * 网络类型
 */
public enum NetType {
    NET_TYPE_NO("无网络", 0),
    NET_TYPE_WIFI("WIFI", 1),
    NET_TYPE_MOBILE("移动网络", 2);

    private final String name;
    private final int index;

    NetType(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
