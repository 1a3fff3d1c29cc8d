/*
 * Describes one live class in search results, filled from JSON and read through accessors.
 * getPanel_labels and getTeachers_info hand back an immutable empty list instead of null, while
 * getUnionsInfo returns its field unchanged. getCourseState derives a display label from the
 * current time in seconds and begin_at and end_at, using an inclusive end unlike
 * LiveClassInfo.getClassState_, and has no expired state. Nested PanelLabel, TeachInfo and
 * GroupSetting hold the per-item label, teacher and group values.
 */
package com.melrato.app.bean.live.new_api;

import com.melrato.app.bean.ldl.OfflineClassItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 直播课搜索结果
 */
public class LiveClassSearchItem implements Serializable {
    // 封面
    public String cover;


    // 直播课价格
    public long price;

    public int clasno_id;

    /**
     * An int here, whereas LiveClassInfo keeps class_id as a String.
     */
    public int class_id;

    // 是否加入购物车
    public boolean cart_exist;

    /**
     * Seconds since the epoch, compared with the current time by getCourseState.
     */
    public long begin_at;

    /**
     * Same seconds unit; getCourseState still reports in progress at exactly this second.
     */
    public long end_at;

    public String subject_type;

    // 科目
    public String subject;

    // 简介
    public String short_desp;

    // 老师
    public String teachers;

    public String type;

    public List<Integer> unionIds;

    /**
     * Filled from the JSON key unions_info; getUnionsInfo returns it unchanged, so it may be null.
     */
    @SerializedName("unions_info")
    public List<OfflineClassItem.UnionsInfo> unionsInfo;

    // 老师信息
    public List<TeachInfo> teachers_info;

    public int is_activity;
    public String module_name;

    /**
     * Starts as the text 无 and keeps it until the JSON or setDiscountActivity supplies another
     * value.
     */
    public String discountActivity = "无";

    public int online;

    public int class_group_id;

    //活动信息
    public LiveClassInfo.ActivityInfo activity_info;

    /**
     * A String here, while LiveClassInfo.virtual_price is an int.
     */
    public String virtual_price;

    public int subclass_count;

    public List<PanelLabel> panel_labels;

    public String goods_id;

    /**
     * Nested object; getGroup_setting returns null when the reply omits it.
     */
    public GroupSetting group_setting;

    public int activity_type;

    public String voice_intro;

    //课程类型
    public String courseType;

    /**
     * Read from the JSON key course_belong; there is a getter but no setter.
     */
    @SerializedName("course_belong")
    public String courseBelong;

    public long sort;

    /**
     * Returns the already decoded ActivityInfo directly, unlike LiveClassInfo, which parses raw
     * JSON on each call; may be null.
     */
    public LiveClassInfo.ActivityInfo getActivity_info() {
        return activity_info;
    }

    public void setActivity_info(LiveClassInfo.ActivityInfo activity_info) {
        this.activity_info = activity_info;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }

    public GroupSetting getGroup_setting() {
        return group_setting;
    }

    public void setGroup_setting(GroupSetting group_setting) {
        this.group_setting = group_setting;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    /**
     * Immutable empty list when panel_labels is null, so callers iterate without checks but must
     * use setPanel_labels to change it.
     */
    public List<PanelLabel> getPanel_labels() {
        return panel_labels == null ? Collections.<PanelLabel>emptyList() : panel_labels;
    }

    public void setPanel_labels(List<PanelLabel> panel_labels) {
        this.panel_labels = panel_labels;
    }

    public boolean isCart_exist() {
        return cart_exist;
    }

    public void setCart_exist(boolean cart_exist) {
        this.cart_exist = cart_exist;
    }

    public int getIs_activity() {
        return is_activity;
    }

    public void setIs_activity(int is_activity) {
        this.is_activity = is_activity;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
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


    public int getClass_group_id() {
        return class_group_id;
    }

    public void setClass_group_id(int class_group_id) {
        this.class_group_id = class_group_id;
    }

    public String getDiscountActivity() {
        return discountActivity;
    }

    public void setDiscountActivity(String discountActivity) {
        this.discountActivity = discountActivity;
    }

    /**
     * Returns the field as is, null when unset.
     */
    public List<OfflineClassItem.UnionsInfo> getUnionsInfo() {
        return unionsInfo;
    }

    public void setUnionsInfo(List<OfflineClassItem.UnionsInfo> unionsInfo) {
        this.unionsInfo = unionsInfo;
    }

    public int getClasno_id() {
        return clasno_id;
    }

    public void setClasno_id(int clasno_id) {
        this.clasno_id = clasno_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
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

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Same null-to-empty rule as getPanel_labels; use setTeachers_info to store a list.
     */
    public List<TeachInfo> getTeachers_info() {
        return teachers_info == null ? Collections.<TeachInfo>emptyList() : teachers_info;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTeachers_info(List<TeachInfo> teachers_info) {
        this.teachers_info = teachers_info;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getVirtual_price() {
        return virtual_price;
    }

    public void setVirtual_price(String virtual_price) {
        this.virtual_price = virtual_price;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCourseBelong() {
        return courseBelong;
    }

    // 按当前时间(秒)与开始、结束时间比较得到课程状态
    public String getCourseState() {
        // Seconds since the epoch; Calendar.getInstance().getTimeInMillis() gives the same instant
        // as System.currentTimeMillis().
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        if (begin_at > now) {
            return "未开始";
        }
        // Both ends are inclusive: with begin_at 1000 and end_at 2000, 999 is not started, 1000
        // through 2000 are in progress and 2001 is ended, whereas LiveClassInfo treats 2000 as
        // already done.
        if (begin_at <= now && now <= end_at) {
            return "进行中";
        }
        // No expired state exists here; any time after end_at reports ended.
        if (now > end_at) {
            return "已结束";
        }
        return "未开始";
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    /**
     * Name and type text for one panel label, stored as received.
     */
    public static class PanelLabel implements Serializable {

        public String label_name;
        public String label_type;
    }

    /**
     * Teacher profile fields as received; gender and level are raw integers with no mapping in
     * this class.
     */
    public static class TeachInfo implements Serializable {

        public String picture;
        public String interest_intro;
        public String formal_intro;
        public int gender;
        public int level;
        public int id;
        public String teacher_name;

    }

    /**
     * Group values copied from the reply: group_set, group_end_time and group_price, the last a
     * long here but an int in LiveClassInfo.
     */
    public static class GroupSetting implements Serializable {

        public int group_set;
        public long group_end_time;
        public long group_price;

    }

}
