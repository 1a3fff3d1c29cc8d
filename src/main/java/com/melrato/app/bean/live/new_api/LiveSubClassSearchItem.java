/*
 * Holds one search result for a sub-class as plain fields. The getters for subject, desp and
 * class_subject trim the stored text in place. They return a fixed placeholder text when it is
 * null or blank, so display code always gets something to show.
 */
package com.melrato.app.bean.live.new_api;

import java.io.Serializable;

public class LiveSubClassSearchItem implements Serializable{
    public String subject;//课程名称
    public String type;//直播类型
    public String desp;//课程介绍
    public String class_id;//大课id
    public String subclass_id;//小课堂id
    public String class_subject;//大课名称
    public String cover;//封面地址
    public int count;//报名人数
    public String booked_mobile;//报名手机号码

    public String getBooked_mobile() {
        return booked_mobile;
    }

    public void setBooked_mobile(String booked_mobile) {
        this.booked_mobile = booked_mobile;
    }

    public String subject_type;//直播类型名称
    public String teachers;//老师名称

    public String getTeachers() {
        return teachers;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public String getSubclass_id() {
        return subclass_id;
    }

    public void setSubclass_id(String subclass_id) {
        this.subclass_id = subclass_id;
    }

    public long begin_at;//开始时间
    public long end_at;//结束时间
    public int sub_index;//小课堂序号
    public int price;//课程价格
    public int online;//在线直播人数

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Null returns the placeholder and leaves the field null.
     */
    public String getSubject() {
        if(subject == null) return "该课程还没有名称";
        // The trimmed value is written back, e.g. "  Math " becomes "Math" in the field and is
        // returned; an all-space value is stored as "" and the placeholder is returned.
        subject = subject.trim();
        if("".equals(subject)) return "该课程还没有名称";
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public String getDesp() {
        // Same rules as getSubject: null stays null, otherwise the field is trimmed in place and
        // blank text yields the placeholder.
        if(desp == null) return "该课程还没有描述";
        desp = desp.trim();
        if("".equals(desp)) return "该课程还没有描述";
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_subject() {
        // Same trim-in-place and placeholder rules as getSubject, applied to the parent class
        // name.
        if(class_subject == null) return "所属大课还没有名称";
        class_subject = class_subject.trim();
        if("".equals(class_subject)) return "所属大课还没有名称";
        return class_subject;
    }

    public void setClass_subject(String class_subject) {
        this.class_subject = class_subject;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public int getSub_index() {
        return sub_index;
    }

    public void setSub_index(int sub_index) {
        this.sub_index = sub_index;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
