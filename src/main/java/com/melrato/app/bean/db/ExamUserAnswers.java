/*
 * Stores one saved answer row through LitePal's DataSupport, keyed by host, exam and question.
 * Setters fill a row before it is saved, and getters read back the question id and the answers
 * json.
 */
package com.melrato.app.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 本地保存的考试作答（LitePal），每个服务器地址、考试、题目一行。answers 为 {小题序号: 答案} 的 json。
 */
public class ExamUserAnswers extends DataSupport {

    public String host;
    public int exam_id;
    public int question_id;
    public String answers;

    public void setHost(String host) {
        this.host = host;
    }

    public void setExam_id(int exam_id) {
        this.exam_id = exam_id;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }
}
