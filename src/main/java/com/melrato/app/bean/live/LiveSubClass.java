/*
 * Models one lesson of a live class, with times as decimal strings of epoch seconds and price in
 * cents. getState and getAppointment compare those times to the device clock using a 30 minute
 * margin. getState also fills overTimeInterval when a free period has ended, so read that array
 * only after getState returns STATE_OVERTIME.
 */
package com.melrato.app.bean.live;

import android.text.TextUtils;

import com.melrato.app.bean.class_label.ClassLabel;

import java.io.Serializable;
import java.util.List;

/**
 * 课节
 *
 */

public class LiveSubClass implements Serializable {

    public static final int STATE_NO = 0;// 未开课
    public static final int STATE_LIVING = 1;// 上课中
    public static final int STATE_DONE = 2;// 已上课
    public static final int STATE_OVERTIME = 3;// 过期

    public String subclass_id;
    public int booked;
    public String desp;
    public String begin_at;
    public String end_at;
    public UserSubClass user_subclass;
    public String deadline_at;        //限免结束时间
    public long[] overTimeInterval; // 免费课是起止时间 [start，end]

    /**
     * app接口价格为分，getPrice 转为元，getPriceF 返回原始值
     */
    public int price;

    public String cover;
    public String subject;// 学科
    public List<ClassLabel> labels_sub;
    public String channel_id;
    public String teachers;
    public String chat_group_id;// 聊天室id
    public String upstream_address;// 直播推送地址
    public String replay_id; // 回放id
    public String class_id;
    public String can_talk;

    public boolean isUserClass;
    public int subIndex;

    public float getPrice() {
        // Example: price 1990 gives 19.9; float division keeps the fraction.
        float p = price * 1f / 100;
        return p;
    }

    public int getPriceF() {
        return price;
    }

    public List<ClassLabel> getLabels_sub() {
        return labels_sub;
    }

    public void setLabels_sub(List<ClassLabel> labels) {
        this.labels_sub = labels;
    }

    public int getState() {
        long current = System.currentTimeMillis() / 1000;
        // begin_at and end_at must parse as longs; Long.valueOf throws NumberFormatException on
        // null or non-numeric text. Example with begin_at 10000 and end_at 13600: before 8200 the
        // lesson is STATE_NO, from 8200 through 15400 it is STATE_LIVING, and after 15400 the free
        // period checks below decide.
        if (current < Long.valueOf(begin_at) - 30 * 60) {
            return STATE_NO;
        } else if (Long.valueOf(begin_at) - 30 * 60 <= current) {
            if (current <= Long.valueOf(end_at) + 30 * 60) {// 提前30分钟开课
                return STATE_LIVING;// 上课中
            } else {
                // The lesson-wide free period applies only to free lessons with a positive
                // deadline_at; its interval runs from end_at to the deadline, both turned into
                // milliseconds.
                if (price == 0 && !TextUtils.isEmpty(deadline_at) && Long.valueOf(deadline_at) > 0) {
                    // 课节为限时免费, 并且当前时间已经超过限时免费截至时间之后， 显示已过期
                    long deadLine = Long.valueOf(deadline_at);
                    if (current > deadLine) {
                        overTimeInterval = new long[]{Long.valueOf(end_at) * 1000, deadLine * 1000};
                        return STATE_OVERTIME;// 过期
                    }
                }
                // Checked second, so a lesson-wide expiry takes precedence; the user's own
                // deadline counts only for the user's class, and the interval starts at the later
                // of end_at and charge_at.
                if (isUserClass && user_subclass != null && !TextUtils.isEmpty(user_subclass.deadline_at)
                        && Long.valueOf(user_subclass.deadline_at) > 0) {
                    // 课节为部分限时免费, 并且当前时间已经超过限时免费截至时间之后， 显示已过期
                    long deadLine = Long.valueOf(user_subclass.deadline_at);
                    if (current > deadLine) {
                        overTimeInterval = new long[]{Math.max(Long.valueOf(end_at), Long.valueOf(user_subclass.charge_at)) * 1000, deadLine * 1000};
                        return STATE_OVERTIME;// 过期
                    }
                }
                return STATE_DONE;// 已上课
            }
        }
        return STATE_NO;// 未开课
    }

    // 付费课或距开课不足30分钟时返回 -1
    public int getAppointment() {
        long current = System.currentTimeMillis() / 1000;
        long class_start = Long.valueOf(begin_at);
        if (price != 0){
            return -1;
        }
        // Example: when the lesson starts 1800 seconds from now or sooner, -1 is returned even for
        // a free lesson.
        if (class_start <= current + 30 * 60){
            return -1;
        }else {
            return booked;
        }

    }

    public boolean isContainLabel(int id) {
        if (labels_sub != null) {
            for (ClassLabel label : getLabels_sub()) {
                if (id == label.getId()) return true;
            }
        }
        return false;
    }

    public class UserSubClass implements Serializable {
        public String state;
        public long charge_at;
        public String deadline_at;
        public String subclass_id;
    }
}
