/*
 * Holds only the completion time of the daily task, as int seconds.
 */
package com.melrato.app.bean.user;

import java.io.Serializable;

/**
 * 用户的每日任务（签到）；done_at 为完成时间，单位秒。
 */
public class Task implements Serializable {

    public int done_at;

    public int getDone_at() {
        return done_at;
    }
}
