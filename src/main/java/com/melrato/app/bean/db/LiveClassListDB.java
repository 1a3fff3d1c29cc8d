/*
 * Keeps one LitePal row per list, with the whole list held as a single string in
 * liveClassListInfo; the getters and setters only pass the fields through.
 */
package com.melrato.app.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 直播课程列表
 */
@SuppressWarnings("unused")
public class LiveClassListDB extends DataSupport {
    /**直播课程列表的id*/
    public int id;
    /**直播课程列表信息*/
    public String liveClassListInfo;

    public int getId() {
        return id;
    }

    public String getLiveClassListInfo() {
        return liveClassListInfo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLiveClassListInfo(String liveClassListInfo) {
        this.liveClassListInfo = liveClassListInfo;
    }
}
