/*
 * Holds one comment on a video as public fields with getters only. getUserId and getReplyToId use
 * camel case, while getCreated_at keeps the field name.
 */
package com.melrato.app.bean.course;

import java.io.Serializable;

/**
 * 视频下的一条评论；reply_to_id 大于 0 时为对另一条评论的回复。created_at 单位秒。
 */
public class Reply implements Serializable {

    public int id;
    public int user_id;
    public String name;
    public String avatar;
    public String content;
    /**
     * This is in seconds, so multiply by 1000 before using it as Java milliseconds.
     */
    public long created_at;
    public int reply_to_id;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public long getCreated_at() {
        return created_at;
    }

    public int getReplyToId() {
        return reply_to_id;
    }
}
