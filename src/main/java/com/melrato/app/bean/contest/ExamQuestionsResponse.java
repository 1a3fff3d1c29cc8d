/*
 * Holds an exam's questions as a list of ids, plus per-question marks and the exam's timing and
 * scoring fields. Both list getters return Collections.EMPTY_LIST instead of null, so the result
 * can be iterated but not modified in that case.
 */
package com.melrato.app.bean.contest;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class ExamQuestionsResponse extends ApiResponse {
    public int exam_id;
    public String title;
    public String brief;
    public String content;
    public long exam_time;
    public long online_at;
    public long offline_at;
    public long start_at;
    public long end_at;
    public long release_at;
    public long current_time;
    public boolean submitted;
    public int mark;
    public int total_mark;
    /**
     * Question ids as Integers, whereas QuestionMark keeps question_id as a String, so matching
     * marks to ids needs a conversion.
     */
    public List<Integer> ids;
    public List<QuestionMark> questions_mark;
    public String forecast;

    public List<Integer> getIds() {
        return ids == null ? Collections.EMPTY_LIST : ids;
    }

    public List<QuestionMark> getQuestions_mark() {
        return questions_mark == null ? Collections.EMPTY_LIST : questions_mark;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public void setQuestions_mark(List<QuestionMark> questions_mark) {
        this.questions_mark = questions_mark;
    }

    /**
     * One scored question, with is_right kept as an int flag exactly as received.
     */
    public static class QuestionMark {
        public String question_id;
        public int question_mark;
        public int is_right;
    }
}
