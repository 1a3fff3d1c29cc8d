/*
 * Describes one selectable stream. It is Serializable, so it can travel through Java serialization
 * such as Bundle extras. The one-argument constructor leaves name null and defination 0, which
 * matches none of the listed levels.
 */
package com.melrato.app.videoplayer.baseplayer;

import java.io.Serializable;

/**
 * 一路视频流：地址、清晰度（10 流畅，20 标清，30 高清，40 超清）和显示名称
 */
public class VideoUrl implements Serializable {

    public String name;
    public String url;
    /** 清晰度，字段名同接口返回 */
    public int defination;

    public VideoUrl(String url) {
        this.url = url;
    }

    public VideoUrl(String name, String url, int definition) {
        this.name = name;
        this.url = url;
        this.defination = definition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public int getDefinition() {
        return defination;
    }
}
