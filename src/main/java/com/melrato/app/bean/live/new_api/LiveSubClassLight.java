/*
 * Holds one sub-class entry from the server as plain fields with getters and setters. Two methods
 * work out display decisions from these fields and the device clock. getState classifies the entry
 * as not started, live, replayable or replay expired. getAppointment decides whether booking is
 * offered. getState also writes overTimeInterval when it reports expiry, so read that field right
 * after such a call.
 */
package com.melrato.app.bean.live.new_api;

import android.text.TextUtils;

import java.io.Serializable;

public class LiveSubClassLight implements Serializable{
    public String subject;//小课堂名称
    public String class_id;//所属课程id
    public String class_subject;//所属课程名称
    public String cover;//课程封面
    public String subclass_id;//小课堂id
    public int sub_index;//小课堂序号
    public String teachers;//老师
    public int subclass_count;//小课程节数
    public int online;//访问量
    public boolean isBuy;//是否购买
    public int goodsType;
    /**
     * getGoods_type and setGoods_type touch only this field; goodsType above is a separate field
     * with no accessor.
     */
    public int goods_type;//小课堂类型
    public String desp;//小课堂描述
    /**
     * Both getState and getAppointment treat zero as a free course.
     */
    public int price;//价格
    public int group_price;//拼团价
    /**
     * Seconds, like end_at, deadline_at and charge_at: both state methods compare them with
     * System.currentTimeMillis()/1000.
     */
    public long begin_at;//开始时间
    public long end_at;//结束时间
    /**
     * getState applies expiry only when this is positive.
     */
    public long deadline_at;//过期时间
    public long charge_at;//收费时间
    public String booked_mobile;//报名手机号码

    public String getBooked_mobile() {
        return booked_mobile;
    }

    public void setBooked_mobile(String booked_mobile) {
        this.booked_mobile = booked_mobile;
    }

    /**
     * Written only by getState when it returns 3, as {start, end} in milliseconds; other results
     * leave the previous value in place.
     */
    public long[] overTimeInterval;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getClass_subject() {
        return class_subject;
    }

    public void setClass_subject(String class_subject) {
        this.class_subject = class_subject;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSubclass_id() {
        return subclass_id;
    }

    public void setSubclass_id(String subclass_id) {
        this.subclass_id = subclass_id;
    }

    public int getSub_index() {
        return sub_index;
    }

    public void setSub_index(int sub_index) {
        this.sub_index = sub_index;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public int getSubclass_count() {
        return subclass_count;
    }

    public void setSubclass_count(int subclass_count) {
        this.subclass_count = subclass_count;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(int goods_type) {
        this.goods_type = goods_type;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getGroup_price() {
        return group_price;
    }

    public void setGroup_price(int group_price) {
        this.group_price = group_price;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public long getDeadline_at() {
        return deadline_at;
    }

    public void setDeadline_at(long deadline_at) {
        this.deadline_at = deadline_at;
    }

    public long getCharge_at() {
        return charge_at;
    }

    public void setCharge_at(long charge_at) {
        this.charge_at = charge_at;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    /**
     * 获取课程的一种状态
     * 0:未开播; 1:直播中;2:可回看;3:可回看到期
     */
    public int getState() {
        long now = System.currentTimeMillis()/1000;
        if(now < begin_at - 30 * 60) return 0;//未开播
        // The live window is padded by 30 minutes on each side, e.g. begin_at 10000 and end_at
        // 13600 give state 1 for now from 8200 to 15400 inclusive.
        if(begin_at - 30 * 60 <= now && now <= end_at + 30*60) return 1;//正在直播
        // A free entry expires at its deadline whether or not it is bought, and its expired window
        // starts at end_at.
        if (price==0&&deadline_at>0&&now>deadline_at){
            overTimeInterval=new long[]{end_at*1000,deadline_at*1000};
            return 3;
        }
        if(isBuy){
            // A bought entry's expired window starts at the later of end_at and charge_at, e.g.
            // end_at 13600, charge_at 14000, deadline_at 18000 give {14000000, 18000000}.
            if (deadline_at>0&&deadline_at>0&&now>deadline_at){
                overTimeInterval=new long[]{Math.max(end_at,charge_at)*1000,deadline_at*1000};
                return 3;
            }
        }

        // An unbought paid entry past its deadline also lands here, since only free or bought
        // entries are checked for expiry.
        return 2;
    }

    public int getAppointment(){
        long now = System.currentTimeMillis()/1000;
        long course_begin_at = Long.valueOf(getBegin_at());//上课时间
        long course_price = price;
        //1. 如果是付费课程那么不显示预约
        if(course_price != 0) return -1;
        //2. 如果直播前30分钟或直播过程中，那么不显示预约
        if(course_begin_at <= now+30*60) return -1;
        // Reached only for a free entry starting more than 30 minutes from now, e.g. with now
        // 8000, begin_at 9801 gets here while 9800 returns -1; a stored mobile number then yields
        // 1 instead of 0.
        if(!TextUtils.isEmpty(getBooked_mobile()))
            return 1;
        //3. 余下的情况显示预约
        return 0;
    }

}
