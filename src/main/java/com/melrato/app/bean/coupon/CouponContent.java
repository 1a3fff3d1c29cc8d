/*
 * Describes one purchasable class or subclass. getId picks which of the two ids applies, and
 * getPrice converts the stored amount to display units, while every setter stores its value
 * unchanged. toString prints the raw fields, including the unconverted price.
 */
package com.melrato.app.bean.coupon;

import java.io.Serializable;

public class CouponContent implements Serializable {
    public int subclass_id;
    public int class_id;
    public String class_name;
    public String subject;
    public String desp;
    public long begin_at;
    public long end_at;
    public String teachers;
    public float price;
    public int buy_status;
    public int sub_cnt;
    public String short_desp;

    public long getBegin_at() {
        return begin_at;
    }

    public int getBuy_status() {
        return buy_status;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getDesp() {
        return desp;
    }

    public long getEnd_at() {
        return end_at;
    }

    /**
     * Uses subclass_id unless it is 0, in which case it falls back to class_id: subclass_id 7 and
     * class_id 12 give 7, while subclass_id 0 and class_id 12 give 12.
     */
    public int getId() {
        return subclass_id == 0 ? class_id : subclass_id;
    }

    /**
     * Divides the stored amount by 100 in float arithmetic, so a stored 1999 returns 19.99, which
     * may carry float rounding.
     */
    public float getPrice() {
        return price / 100;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public int getSub_cnt() {
        return sub_cnt;
    }

    public int getSubclass_id() {
        return subclass_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeachers() {
        return teachers;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public void setBuy_status(int buy_status) {
        this.buy_status = buy_status;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    /**
     * Stores the value without scaling, so passing getPrice's result back in would make the next
     * getPrice a hundredth of the original.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
    }

    public void setSub_cnt(int sub_cnt) {
        this.sub_cnt = sub_cnt;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    /**
     * Prints the raw price field, not the value divided by 100.
     */
    @Override
    public String toString() {
        return "CouponContent{" +
                "subclass_id=" + subclass_id +
                ", class_id=" + class_id +
                ", class_name='" + class_name + '\'' +
                ", subject='" + subject + '\'' +
                ", desp='" + desp + '\'' +
                ", begin_at=" + begin_at +
                ", end_at=" + end_at +
                ", teachers='" + teachers + '\'' +
                ", price=" + price +
                ", buy_status=" + buy_status +
                ", sub_cnt=" + sub_cnt +
                ", short_desp='" + short_desp + '\'' +
                '}';
    }
}
