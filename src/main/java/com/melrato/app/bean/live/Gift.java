/*
 * Describes one live-room gift as read from JSON. Getters expose its code, display name, icon,
 * price in protons and the address of its SVGA animation.
 */
package com.melrato.app.bean.live;

import java.io.Serializable;

/**
 * 直播间礼物；price 为质子数，0 为免费礼物；resource_svga 为动画地址。
 */
public class Gift implements Serializable {

    public String code;
    public String name;
    public String icon;
    public int price;
    public String resource_svga;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getPrice() {
        return price;
    }

    public String getResource_svga() {
        return resource_svga;
    }
}
