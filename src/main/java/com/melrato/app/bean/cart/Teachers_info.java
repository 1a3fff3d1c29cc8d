/*
 * Holds one teacher record: a numeric id, gender and level, plus name, unique name, picture and
 * two intro strings. CartResponse.Data carries a list of these in teachers_info, and
 * getTeachers_info returns an empty list when that field is null. Each record exposes plain getter
 * and setter pairs over its public fields.
 */
package com.melrato.app.bean.cart;

import java.io.Serializable;

/**
 * Serializable like Chapters and GoodsInfo. Getters return fields as stored,
 * so the String fields may be null and the int fields read 0 when never set.
 */
public class Teachers_info implements Serializable {

    public int id;
    public String teacher_name;
    public String unique_name;
    public int gender;
    public int level;
    public String picture;
    public String formal_intro;
    public String interest_intro;

    public String getFormal_intro() {
        return formal_intro;
    }

    public int getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getInterest_intro() {
        return interest_intro;
    }

    public int getLevel() {
        return level;
    }

    public String getPicture() {
        return picture;
    }

    public String getTeacher_name() {
        return teacher_name;
    }
    public String getUnique_name() {
        return unique_name;
    }

    /**
     * Setters store the argument unchanged, null included, so reads through the public field and
     * through the getter see the same value.
     */
    public void setFormal_intro(String formal_intro) {
        this.formal_intro = formal_intro;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInterest_intro(String interest_intro) {
        this.interest_intro = interest_intro;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setUnique_name(String unique_name) {
        this.unique_name = unique_name;
    }
}
