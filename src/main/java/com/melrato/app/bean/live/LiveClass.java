/*
 * Holds one live class as parsed data: string fields for ids, times and prices, the user's own
 * enrolment in UserClass, its labels and its sub classes. The getters for labels, sub classes and
 * sort fill in an empty list or "0" when the field is unset, so callers can iterate or parse
 * without null checks.
 */
package com.melrato.app.bean.live;

import android.text.TextUtils;

import com.melrato.app.bean.class_label.ClassLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LiveClass implements Serializable {

    public String class_id;
    public String subject;
    public String online;
    public String coupon_type;
    public String discount_end;
    public String discount_number;

    public String price;
    public String desp;
    public String short_desp;
    public String begin_at;
    public String end_at;
    public String quota;
    public String ordered;
    public UserClass user_class;
    public List<ClassLabel> labels;
    public List<LiveSubClass> subclass;
    public String cover;
    public String teachers;
    public String voice_intro;
    public String qq_group_num;
    public String qr_code;
    public boolean isUserClass;
    public boolean isContainUserSubclass;

    public String type;

    /**
     * Returns a fresh ArrayList on each call while labels is null, so items added to the returned
     * list are not kept; use setLabels to store a list.
     */
    public List<ClassLabel> getLabels() {
        return labels == null ? new ArrayList<>() : labels;
    }

    public String getSort() {
        return TextUtils.isEmpty(sort) ? "0" : sort;
    }

    public void setLabels(List<ClassLabel> labels) {
        this.labels = labels;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String sort;

    public void setSubclasses(List<LiveSubClass> subclass) {
        this.subclass = subclass;
    }

    public List<LiveSubClass> getSubclasses() {
        return subclass == null ? new ArrayList<>() : subclass;
    }

    /**
     * True when any label's id equals the given id; a null or empty label list gives false.
     */
    public boolean isContainLabel(int id) {
        if (labels != null) {
            for (ClassLabel label : getLabels()) {
                if (id == label.getId()) return true;
            }
        }
        return false;
    }

    public class UserClass implements Serializable {
        public String class_id;
        public String state;
        public long charge_at;
    }
}
