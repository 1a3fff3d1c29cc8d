/*
 * Models one offline class listing: its schedule, enrollment counts, price and teachers, plus a
 * loosely typed activity JSON blob. Custom writeObject/readObject hooks carry that JSON through
 * Java serialization as a string. getCourseOrderStatus turns quota, ordered and order_begin_at
 * into a label and a color level. getCourseState and getCourseSubtype turn times and sub_type into
 * display text. Every timestamp here is in seconds, so each check divides the current millisecond
 * time by 1000 first.
 */
package com.melrato.app.bean.ldl;

import com.melrato.app.bean.live.new_api.LiveClassSearchItem;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OfflineClassItem implements Serializable {

    public int activity_type;
    public long begin_at;  //课程开始时间戳，注意是秒
    public String courseType;//课程类型
    public int class_id;
    public String course_belong;//所属课程
    public long end_at;    //课程结束时间戳，注意是秒
    public String cycle;
    public String grade;
    public String desp;//课程简介
    public int ordered;   //已报名人数
    public int quota;     //	班级人数
    public int user_state;
    public int online;
    public long real_price;
    public long price;
    public String goods_id;
    public String order_no;
    public String time_cycle;
    public int order_state;
    public String subject_type;

    public String city;
    public String material_goods_id;
    public String title;  //课程名
    public String teacher;// 老师


    public String module;
    public String season;
    public String material_goods_price;
    public int sub_type;// sub_type  3 同步班，4 强基班，5 竞赛班
    public long order_begin_at;
    public int pre_days;  //报名开始前可提前报名的天数
    public long order_dead_line_at;

    /**
     * Each Sub has its own times and price; getSubs_info never returns null even when this field
     * is.
     */
    public List<Sub> subs_info;
    public List<Integer> unionIds;

    public String discountActivity ="无";


    /**
     * Non-static inner class, so each Sub holds a hidden reference to its OfflineClassItem, and
     * serializing a Sub also serializes the whole outer item.
     */
    public class Sub implements Serializable {
        public int subclass_id;
        public long begin_at;
        public long end_at;
        public int price;
    }

    @SerializedName("unions_info")
    public List<UnionsInfo> unionsInfo;

    /**
     * Gson's JsonElement does not implement Serializable, which is why writeObject and readObject
     * move this field through the stream as a JSON string.
     */
    public JsonElement activity_info;
    public List<LiveClassSearchItem.TeachInfo> teachers_info;

    /**
     * The field is nulled so defaultWriteObject skips it, and the finally block restores it even
     * if writing throws. The JSON text, or null, is then written as one extra object after the
     * default fields, which is the order readObject expects.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JsonElement info = activity_info;
        activity_info = null;
        try {
            out.defaultWriteObject();
        } finally {
            activity_info = info;
        }
        out.writeObject(info == null ? null : info.toString());
    }

    /**
     * Reads the default fields first, then the extra string that writeObject appends. If no object
     * follows the default fields, OptionalDataException is caught and activity_info stays null
     * instead of failing the whole read.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String info;
        try {
            info = (String) in.readObject();
        } catch (OptionalDataException e) {
            info = null;
        }
        // Parsing the string rebuilds a new JSON tree, so the object read back is equal in content
        // to the one written but is not the same instance.
        activity_info = info == null ? null : new JsonParser().parse(info);
    }


    /**
     * Capacity rules pick a first label and color, and a future order start then overrides them.
     * Example: quota 100, ordered 95, order_begin_at 0 gives 0.95 > 0.9, so the text is the
     * remaining count 5 with colorState 1.
     */
    public CourseOrderStatus getCourseOrderStatus() {
        CourseOrderStatus result = new CourseOrderStatus();
        //0:正在热报或可提前报名,1:即将满员,2:名额已满或报名未开始
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long orderBeginTime = getOrder_begin_at();  // 报名开始时间

        // Whole days until enrollment opens, truncated toward zero. For example, 3 days and 5
        // hours ahead gives 3; once the start time has passed, the value is zero or negative.
        long preOrderBeginTime = (orderBeginTime - (currentTime / 1000)) / (60 * 60 * 24); //距离报名开始的天数

        // With pre_days 5 and 3 days left this is true; with 7 days left it is false.
        boolean longBeforeOrderBegin = preOrderBeginTime < getPre_days(); // 已进入可提前报名的天数内

        // Dividing by a quota of 0 is avoided here, and a quota of 0 is then treated as full
        // below.
        float percentage = (getQuota() == 0 ? 0f : (float) getOrdered() / getQuota());

        // Over-enrollment also counts as full: for example, quota 30 and ordered 31 gives 30 - 31
        // < 0.
        if (getQuota() == 0 || percentage == 1f || (getQuota() - getOrdered() < 0)) {
            result.text = ("名额已满");
            result.colorState = (2);
        } else if (percentage > 0.9 || (getQuota() - getOrdered() < 10)) {
            result.text = ("剩余名额：" + (getQuota() - getOrdered()));
            result.colorState = (1);
        } else if (percentage > 0.7) {
            result.text = ("即将满员");
            result.colorState = (1);
        } else {
            result.text = ("正在热报");
            result.colorState = (0);
        }

        // An order_begin_at of 0 or less skips the override, so the capacity result stands.
        if (orderBeginTime > 0) {
            if (orderBeginTime > (currentTime / 1000)) {
                result.text = ("报名未开始" + (longBeforeOrderBegin ? "可提前报名" : ""));
                // Color 0 inside the pre-order window, otherwise 2, replacing whatever the
                // capacity rules chose.
                result.colorState = (longBeforeOrderBegin ? 0 : 2);

            }

        }

        return result;
    }

    public class UnionsInfo implements Serializable {

        @SerializedName("union_id")
        public int unionId;
        @SerializedName("begin_at")
        public int beginAt;
        @SerializedName("end_at")
        public int endAt;

        public int getUnionId() {
            return unionId;
        }

        public void setUnionId(int unionId) {
            this.unionId = unionId;
        }

        public int getBeginAt() {
            return beginAt;
        }

        public void setBeginAt(int beginAt) {
            this.beginAt = beginAt;
        }

        public int getEndAt() {
            return endAt;
        }

        public void setEndAt(int endAt) {
            this.endAt = endAt;
        }
    }

    /**
     * Compares the current time in seconds with begin_at and end_at, both ends inclusive. With
     * begin 1000 and end 2000, a time of 2000 still counts as in progress and 2001 counts as
     * ended.
     */
    public String getCourseState(){

        long currentTime = Calendar.getInstance().getTimeInMillis();
        long beginAt = getBegin_at();  // 课程开始时间
        long endAt = getEnd_at();

        if(beginAt > (currentTime/1000)){  //课程未开始
            return "未开始";

        }else if(beginAt <= (currentTime/1000) && (currentTime/1000) <= endAt){//课程进行中

            return "进行中";

        }else if((currentTime/1000) > endAt) { //课程已结束
            return "已结束";
        }
        //课程未开始
        return "未开始";
    }

    // 按 sub_type 返回班型名称
    public String getCourseSubtype(){
        // sub_type 6 and any unlisted value both yield an empty string.
        String type = "";
        switch (sub_type) {
            case 5:
                type = "竞赛班";
                break;
            case 3:
                type = "同步班";
                break;
            case 4:
                type = "强基班";
                break;
            case 6:
                break;
            default:
                type = "";


        }
        return type;
    }

    public JsonElement getActivity_info() {
        return activity_info;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public String getCity() {
        return city;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getCourse_belong() {
        return course_belong;
    }

    public String getCycle() {
        return cycle;
    }

    public String getDesp() {
        return desp;
    }

    public String getDiscountActivity() {
        return discountActivity;
    }

    public long getEnd_at() {
        return end_at;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGrade() {
        return grade;
    }

    public String getMaterial_goods_id() {
        return material_goods_id;
    }

    public String getMaterial_goods_price() {
        return material_goods_price;
    }

    public String getModule() {
        return module;
    }

    public int getOnline() {
        return online;
    }

    public long getOrder_begin_at() {
        return order_begin_at;
    }

    public long getOrder_dead_line_at() {
        return order_dead_line_at;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getOrder_state() {
        return order_state;
    }

    public int getOrdered() {
        return ordered;
    }

    public int getPre_days() {
        return pre_days;
    }

    public long getPrice() {
        return price;
    }

    public int getQuota() {
        return quota;
    }

    public long getReal_price() {
        return real_price;
    }

    public String getSeason() {
        return season;
    }

    public int getSub_type() {
        return sub_type;
    }

    public String getSubject_type() {
        return subject_type;
    }

    /**
     * Returns the shared immutable empty list when the field is null, so callers must not add to
     * the result.
     */
    public List<Sub> getSubs_info() {
        return null == subs_info ? Collections.EMPTY_LIST : subs_info;
    }

    public String getTeacher() {
        return teacher;
    }

    /**
     * Same null handling as getSubs_info, with the same read-only empty list.
     */
    public List<LiveClassSearchItem.TeachInfo> getTeachers_info() {
        return null == teachers_info ? Collections.EMPTY_LIST : teachers_info;
    }

    public String getTime_cycle() {
        return time_cycle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike the list getters above, this returns the field unchanged and may return null.
     */
    public List<Integer> getUnionIds() {
        return unionIds;
    }

    /**
     * Also returned unchanged, so it can be null when unions_info is absent from the JSON.
     */
    public List<UnionsInfo> getUnionsInfo() {
        return unionsInfo;
    }

    public int getUser_state() {
        return user_state;
    }

    public void setActivity_info(JsonElement activity_info) {
        this.activity_info = activity_info;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setCourse_belong(String course_belong) {
        this.course_belong = course_belong;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDiscountActivity(String discountActivity) {
        this.discountActivity = discountActivity;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setMaterial_goods_id(String material_goods_id) {
        this.material_goods_id = material_goods_id;
    }

    public void setMaterial_goods_price(String material_goods_price) {
        this.material_goods_price = material_goods_price;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setOrder_begin_at(long order_begin_at) {
        this.order_begin_at = order_begin_at;
    }

    public void setOrder_dead_line_at(long order_dead_line_at) {
        this.order_dead_line_at = order_dead_line_at;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public void setPre_days(int pre_days) {
        this.pre_days = pre_days;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setReal_price(long real_price) {
        this.real_price = real_price;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public void setSubs_info(List<Sub> subs_info) {
        this.subs_info = subs_info;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setTeachers_info(List<LiveClassSearchItem.TeachInfo> teachers_info) {
        this.teachers_info = teachers_info;
    }

    public void setTime_cycle(String time_cycle) {
        this.time_cycle = time_cycle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnionIds(List<Integer> unionIds) {
        this.unionIds = unionIds;
    }

    public void setUnionsInfo(List<UnionsInfo> unionsInfo) {
        this.unionsInfo = unionsInfo;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }
}
