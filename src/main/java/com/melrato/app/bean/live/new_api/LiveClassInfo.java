/*
 * Holds the detail of one live class as read from JSON, with plain accessors plus a few derived
 * views. Several list getters swap a null list for an immutable empty one, so callers can iterate
 * without null checks but must use the setter to change the list. getClassState_ compares the
 * current time in seconds against begin_at, end_at and new_end_at, and getClassState maps that
 * code to a display label. activity_info is kept as raw JSON and turned into an ActivityInfo only
 * on each call to getActivity_info; time_cycle is likewise a JSON string parsed on demand by
 * getTimeCycle.
 */
package com.melrato.app.bean.live.new_api;

import android.text.TextUtils;

import com.melrato.app.bean.cart.Teachers_info;
import com.melrato.app.bean.cart.TimeCycle;
import com.melrato.app.bean.class_label.ClassLabel;
import com.melrato.app.bean.order.Order3;

import app.network.ApiClient;
import app.util.PriceFormatter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 直播课详情内容
 */

public class LiveClassInfo implements Serializable {
    public String qr_code;

    public String class_id;

    public String teachers;

    /**
     * Start time in seconds since the epoch; getClassState_ compares it with
     * System.currentTimeMillis() / 1000, so a millisecond value here would keep the class in
     * STATE_NO.
     */
    public long begin_at;
    public long charge_at;

    public String type;

    public int group_set;

    public String subject_type;

    public int price;

    /**
     * End of the live period in the same seconds unit; from this moment getClassState_ stops
     * reporting STATE_LIVING.
     */
    public long end_at;

    public int group_price;


    public int need_address;

    public String cover;

    public String desp;

    public String intro_link;

    public String voice_intro;

    public int online;

    public int can_refund;

    public String subject;


    public int discount_number;

    public String goods_id;

    public String short_desp;

    public int quota;

    public int ordered;

    public long group_end_time;

    public String qq_group_num;

    public int group_num;

    public long discount_end;

    /**
     * teachers_info, subclass_group_info, subclass and labels are read through getters that turn
     * null into an immutable empty list; material_info and leftSubClassIds are not.
     */
    public List<Teachers_info> teachers_info;

    public List<Order3.MaterialInfo> material_info;

    public int service_type;

    // 活动信息
    public JsonElement activity_info;

    public int activity_type;

    public boolean cart_exist;   //是否在购物车里

    public boolean isBuy;   //是否购买

    public List<SubClassGroupInfo> subclass_group_info;

    public List<LiveSubClassLight> subclass;

    public int leftSubClassPrice;

    public boolean year_vip_can_watch;

    public String adCid;

    public String ad_pic;

    public int c_code;

    public List<ClassLabel> labels;

    public int leftSubClassGroupPrice;

    public List<Integer> leftSubClassIds;

    public int virtual_price;

    public int buySubCount;

    public int sort;

    public int if_overdue;

    public int getIf_overdue() {
        return if_overdue;
    }

    public void setIf_overdue(int if_overdue) {
        this.if_overdue = if_overdue;
    }

    public int getVirtual_price() {
        return virtual_price;
    }

    public void setVirtual_price(int virtual_price) {
        this.virtual_price = virtual_price;
    }

    public int getBuySubCount() {
        return buySubCount;
    }

    public void setBuySubCount(int buySubCount) {
        this.buySubCount = buySubCount;
    }

    /**
     * Returns the stored list as is, so it can be null, unlike the list getters that substitute an
     * empty list.
     */
    public List<Integer> getLeftSubClassIds() {
        return leftSubClassIds;
    }

    public void setLeftSubClassIds(List<Integer> leftSubClassIds) {
        this.leftSubClassIds = leftSubClassIds;
    }

    public int getLeftSubClassGroupPrice() {
        return leftSubClassGroupPrice;
    }

    public void setLeftSubClassGroupPrice(int leftSubClassGroupPrice) {
        this.leftSubClassGroupPrice = leftSubClassGroupPrice;
    }

    /**
     * Collections.emptyList is immutable, so adding to the result throws
     * UnsupportedOperationException when labels was null; call setLabels to store a new list.
     */
    public List<ClassLabel> getLabels() {
        return labels == null ? Collections.<ClassLabel>emptyList() : labels;
    }

    public void setLabels(List<ClassLabel> labels) {
        this.labels = labels;
    }

    public String getAdCid() {
        return adCid;
    }

    public void setAdCid(String adCid) {
        this.adCid = adCid;
    }

    public String getAd_pic() {
        return ad_pic;
    }

    public void setAd_pic(String ad_pic) {
        this.ad_pic = ad_pic;
    }

    public boolean isYear_vip_can_watch() {
        return year_vip_can_watch;
    }

    public void setYear_vip_can_watch(boolean year_vip_can_watch) {
        this.year_vip_can_watch = year_vip_can_watch;
    }

    public int getLeftSubClassPrice() {
        return leftSubClassPrice;
    }

    public void setLeftSubClassPrice(int leftSubClassPrice) {
        this.leftSubClassPrice = leftSubClassPrice;
    }

    public List<LiveSubClassLight> getSubclass() {

        // Same null-to-empty rule as getLabels; it also holds for getSubclass_group_info and
        // getTeachers_info.
        return subclass == null ? Collections.<LiveSubClassLight>emptyList() : subclass;
    }

    public void setSubclass(List<LiveSubClassLight> subclass) {
        this.subclass = subclass;
    }

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }


    public List<SubClassGroupInfo> getSubclass_group_info() {

        return subclass_group_info == null ? Collections.<SubClassGroupInfo>emptyList() : subclass_group_info;
    }

    public void setSubclass_group_info(List<SubClassGroupInfo> subclass_group_info) {
        this.subclass_group_info = subclass_group_info;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public boolean isCart_exist() {
        return cart_exist;
    }

    public void setCart_exist(boolean cart_exist) {
        this.cart_exist = cart_exist;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    /**
     * Parses activity_info on every call with the Gson from ApiClient.createGson, so each call
     * returns a new ActivityInfo and changes made to it are not written back.
     */
    public ActivityInfo getActivity_info() {
        // A null result covers three cases: the field was never set, the JSON held an explicit
        // null, or the value is not an object, such as an array or a string.
        if (activity_info == null) {
            return null;
        }
        if (activity_info.isJsonNull()) {
            return null;
        }
        if (activity_info.isJsonObject()) {
            // The object is serialized back to text and parsed as ActivityInfo, so its keys must
            // line up with ActivityInfo's fields for them to be filled.
            String temp = activity_info.getAsJsonObject().toString();
            Gson gson = ApiClient.createGson();
            return gson.fromJson(temp, ActivityInfo.class);
        }
        return null;
    }

    /**
     * Stores raw JSON; nothing is checked until getActivity_info reads it.
     */
    public void setActivity_info(JsonElement activity_info) {
        this.activity_info = activity_info;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public int getCan_refund() {
        return can_refund;
    }

    public void setCan_refund(int can_refund) {
        this.can_refund = can_refund;
    }

    public int getCan_open() {
        return can_open;
    }

    public void setCan_open(int can_open) {
        this.can_open = can_open;
    }

    public int can_open;


    /**
     * Like getLeftSubClassIds, returns null when material_info is unset.
     */
    public List<Order3.MaterialInfo> getMaterial_info() {
        return material_info;
    }

    public void setMaterial_info(List<Order3.MaterialInfo> material_info) {
        this.material_info = material_info;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    /**
     * Joins the first entry's begin_at and the last entry's end_at with a hyphen, relying on the
     * list order as given; entries in between are ignored. With three entries A, B and C the
     * result is A.begin_at-C.end_at, and a single entry gives its own begin and end.
     */
    public String getTimeCycle() {
        if (!TextUtils.isEmpty(time_cycle)) {
            // Uses a plain new Gson, not ApiClient.createGson; a malformed time_cycle makes
            // fromJson throw JsonSyntaxException, which this method does not catch.
            Gson gson = new Gson();
            List<TimeCycle> cycleList = gson.fromJson(time_cycle, new TypeToken<List<TimeCycle>>() {
            }.getType());
            if (cycleList != null && cycleList.size() > 0) {
                return cycleList.get(0).begin_at + "-" + cycleList.get(cycleList.size() - 1).end_at;
            }
        }
        // Empty string when time_cycle is null or empty, or parses to null or to an empty list.
        return "";
    }

    /**
     * JSON array text of TimeCycle entries, kept as a string and parsed again on each getTimeCycle
     * call.
     */
    public String time_cycle;

    // 按当前时间返回课程状态的文字描述
    public String getClassState() {
        // Defaults to the not-started label, so STATE_NO, and any code the switch does not list,
        // return it.
        String state = "未开始";
        switch (getClassState_()) {
            case ClassState.STATE_LIVING:
                state = "进行中";
                break;
            case ClassState.STATE_DONE:
                state = "已结束";
                break;
            case ClassState.STATE_OVERTIME:
                state = "已过期";
                break;
        }
        return state;
    }

    // 以秒为单位比较当前时间与开始、结束、过期时间
    public int getClassState_() {
        // Integer division drops the milliseconds, so now is whole seconds, the unit of begin_at,
        // end_at and new_end_at.
        long now = System.currentTimeMillis() / 1000;
        if (now < begin_at) {
            return ClassState.STATE_NO;
        }
        // Ranges are half-open. Example: begin_at 1000, end_at 2000, new_end_at 3000 give STATE_NO
        // at 999, STATE_LIVING from 1000 to 1999, STATE_DONE from 2000 to 2999 and STATE_OVERTIME
        // from 3000 on.
        if (now >= begin_at && now < end_at) {
            return ClassState.STATE_LIVING;
        }
        // When new_end_at is 0 or not after end_at, this range is empty and a finished class goes
        // straight to STATE_OVERTIME.
        if (now >= end_at && now < new_end_at) {
            return ClassState.STATE_DONE;
        }
        if (now >= new_end_at) {
            return ClassState.STATE_OVERTIME;
        }
        return ClassState.STATE_NO;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getGroup_set() {
        return group_set;
    }

    public void setGroup_set(int group_set) {
        this.group_set = group_set;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;

    }

    public long getNew_end_at() {
        return new_end_at;
    }

    public void setNew_end_at(long new_end_at) {
        this.new_end_at = new_end_at;
    }

    /**
     * Cut-off in seconds after end_at; getClassState_ reports STATE_OVERTIME once now reaches it.
     */
    public long new_end_at;

    public int getGroup_price() {
        return group_price;
    }

    public void setGroup_price(int group_price) {
        this.group_price = group_price;
    }

    public int getNeed_address() {
        return need_address;
    }

    public void setNeed_address(int need_address) {
        this.need_address = need_address;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getIntro_link() {
        return intro_link;
    }

    public void setIntro_link(String intro_link) {
        this.intro_link = intro_link;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getDiscount_number() {
        return discount_number;
    }

    public void setDiscount_number(int discount_number) {
        this.discount_number = discount_number;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public int getOrdered() {
        return ordered;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public long getGroup_end_time() {
        return group_end_time;
    }

    public void setGroup_end_time(long group_end_time) {
        this.group_end_time = group_end_time;
    }

    public String getQq_group_num() {
        return qq_group_num;
    }

    public void setQq_group_num(String qq_group_num) {
        this.qq_group_num = qq_group_num;
    }

    public int getGroup_num() {
        return group_num;
    }

    public void setGroup_num(int group_num) {
        this.group_num = group_num;
    }

    public long getDiscount_end() {
        return discount_end;
    }

    public void setDiscount_end(long discount_end) {
        this.discount_end = discount_end;
    }

    public long getCharge_at() {
        return charge_at;
    }

    public void setCharge_at(long charge_at) {
        this.charge_at = charge_at;
    }

    public List<Teachers_info> getTeachers_info() {

        return teachers_info == null ? Collections.<Teachers_info>emptyList() : teachers_info;

    }

    public void setTeachers_info(List<Teachers_info> teachers_info) {
        this.teachers_info = teachers_info;
    }

    /**
     * Group price for the subclass identified by subclass_id, as listed in subclass_group_info.
     */
    public static class SubClassGroupInfo implements Serializable {

        public int subclass_id;
        public int group_price;


    }

    /**
     * Activity values decoded from activity_info by getActivity_info; getDiscountStr builds the
     * discount label from discount_type and discount_val.
     */
    public static class ActivityInfo implements Serializable {

        public int union_id;
        public int discount_type;
        public int discount_val;
        public long begin_at;
        public long end_at;
        public String title;
        public String desp;

        /**
         * discount_type 1 treats discount_val as a rate shown divided by 10; every other value, 0
         * included, treats it as an amount for PriceFormatter.
         */
        public String getDiscountStr() {
            if (discount_type == 1) {
                // Multiples of 10 print as a whole number: 80 gives 联报8折.
                if (discount_val % 10 == 0)
                    return "联报" + discount_val / 10 + "折";
                else {
                    // Other values keep one decimal: 85 gives 8.5 and 5 gives 0.5; String.format
                    // applies the default locale to the decimal mark.
                    float val = discount_val * 1f / 10f;
                    return "联报" + String.format("%.1f", val) + "折";
                }
            } else {
                // Straight reduction label: the currency symbol followed by
                // PriceFormatter.formatPrice of discount_val.
                return "联报直减" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.formatPrice(discount_val);
            }
        }

    }
}
