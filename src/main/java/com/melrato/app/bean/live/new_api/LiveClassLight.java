/*
 * Lightweight live-class record used in lists. It holds the id, subject, teacher text and a time
 * window given as begin_at and end_at in seconds, all read through getters.
 */
package com.melrato.app.bean.live.new_api;

import java.io.Serializable;

/**
 * 直播课（列表中的简要信息）。begin_at、end_at 单位秒；teachers 为老师名（可含 html）。
 */
public class LiveClassLight implements Serializable {

    public String class_id;
    public String subject;
    public String teachers;
    public long begin_at;
    public long end_at;

    public String getClass_id() {
        return class_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeachers() {
        return teachers;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public long getEnd_at() {
        return end_at;
    }
}
