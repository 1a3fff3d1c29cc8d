/*
 * Holds one subject row that LitePal persists through DataSupport. Because it is also
 * Serializable, the same object can be put in a Bundle or an Intent. getName and getSubject_name
 * both read subject_name.
 */
package com.melrato.app.bean.subject;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * 学科，由 SubjectRepository 存入本地数据库。subject 为学科代码（如 wuli），subject_name 为显示名，
 * grade 为学段（如 初中）。
 */
public class Subject extends DataSupport implements Serializable {

    public String subject;
    public String subject_name;
    public String grade;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    /**
     * 学科名，即 subject_name。
     */
    public String getName() {
        return subject_name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
