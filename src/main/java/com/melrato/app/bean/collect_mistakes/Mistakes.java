package com.melrato.app.bean.collect_mistakes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collected_mistakes")
public class Mistakes implements Serializable {
    /**
     * generatedId means the database assigns this value on insert, so a new object keeps 0 here
     * until it is stored.
     */
    @DatabaseField(columnName = "i_id", generatedId = true)
    public int i_id;
    @DatabaseField(columnName = "question_id")
    public int question_id;
    @DatabaseField(columnName = "add_time")
    public long add_time;
    @DatabaseField(columnName = "origin")
    public String origin;
    /**
     * Still mapped to a column despite the deprecation, so the value continues to be read and
     * written with the row.
     */
    @DatabaseField(columnName = "html")
    @Deprecated
    public String html;
    @DatabaseField(columnName = "right_answer")
    @Deprecated
    public String right_answer;

    @DatabaseField(columnName = "subject_type")
    public String subject_type;

    /**
     * ORMLite needs a no-argument constructor to create objects when it reads rows.
     */
    public Mistakes() {
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getHtml() {
        return html;
    }

    public int getI_id() {
        return i_id;
    }

    public String getOrigin() {
        return origin;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public String getRight_answer() {
        return right_answer;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setI_id(int i_id) {
        this.i_id = i_id;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public void setRight_answer(String right_answer) {
        this.right_answer = right_answer;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    /**
     * Leaves i_id at 0 so the database generates the key when the row is inserted.
     */
    public Mistakes(int question_id, long add_time, String origin, String html, String right_answer, String subject_type) {
        this.question_id = question_id;
        this.add_time = add_time;
        this.origin = origin;
        this.html = html;
        this.right_answer = right_answer;
        this.subject_type = subject_type;
    }

    /**
     * Same as the six-argument form, except subject_type stays null and is stored as null.
     */
    public Mistakes(int question_id, long add_time, String origin, String html, String right_answer) {
        this.question_id = question_id;
        this.add_time = add_time;
        this.origin = origin;
        this.html = html;
        this.right_answer = right_answer;
    }

}
