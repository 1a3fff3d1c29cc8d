/*
 * Holds one chapter of a goods entry: timestamps as longs, counts and price as ints, quota as a
 * long, and text fields. Each field has a getter and setter that read or write the public field
 * without checks. GoodsInfo keeps a list of these in chapters and returns an empty list from
 * getChapters when none was set. The class is Serializable because it travels inside a serialized
 * GoodsInfo, so any field added here must itself be Serializable or transient.
 */
package com.melrato.app.bean.cart;

import java.io.Serializable;

public class Chapters implements Serializable{

    public long begin_at;
    public int cg_subclass_id;
    public long chapter_id;
    public String desp;
    public long destroy_at;
    public long end_at;
    public int ordered;
    public int price;
    /**
     * This is a long while ordered is an int; comparing the two widens ordered to long, so quota
     * keeps its exact value past the int range.
     */
    public long quota;
    //章节号
    public int sub_index;
    public int subclass_id;
    public String subject;
    public int teacher_id;

    public long getBegin_at() {
        return begin_at;
    }

    public int getCg_subclass_id() {
        return cg_subclass_id;
    }

    public long getChapter_id() {
        return chapter_id;
    }

    public String getDesp() {
        return desp;
    }

    public long getDestroy_at() {
        return destroy_at;
    }

    public long getEnd_at() {
        return end_at;
    }

    public int getOrdered() {
        return ordered;
    }

    public int getPrice() {
        return price;
    }

    public long getQuota() {
        return quota;
    }

    public int getSub_index() {
        return sub_index;
    }

    public int getSubclass_id() {
        return subclass_id;
    }

    public String getSubject() {
        return subject;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public void setCg_subclass_id(int cg_subclass_id) {
        this.cg_subclass_id = cg_subclass_id;
    }

    public void setChapter_id(long chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDestroy_at(long destroy_at) {
        this.destroy_at = destroy_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public void setSub_index(int sub_index) {
        this.sub_index = sub_index;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }
}
