/*
 * Lists light per-question status records, each with an id, correctness, skip, payment and
 * submission flag, inside an ApiResponse. getQuestions returns an empty list when the field is
 * null. Reading the public questions field directly bypasses that default and can yield null.
 */
package com.melrato.app.bean.exercise;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class QuestionsResponse  extends ApiResponse{

    public List<Question> questions;

    public List<Question> getQuestions() {
        return null == questions ? Collections.emptyList() : questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    /**
     * Question is a non-static inner class, so every instance holds a reference to an enclosing
     * QuestionsResponse, and code outside the class can only create one through an existing
     * QuestionsResponse.
     */
    public class Question implements Serializable {
        public String question_id;
        public int is_right;
        public int skipped;
        public int paid_result;
        /**
         * submitted is a boolean exposed through isSubmitted, while is_right, skipped and
         * paid_result are ints whose meanings are set by the response data.
         */
        public boolean submitted;

        public int getIs_right() {
            return is_right;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }

        public int getSkipped() {
            return skipped;
        }

        public void setSkipped(int skipped) {
            this.skipped = skipped;
        }

        public int getPaid_result() {
            return paid_result;
        }

        public void setPaid_result(int paid_result) {
            this.paid_result = paid_result;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        public boolean isSubmitted() {
            return submitted;
        }

        public void setSubmitted(boolean submitted) {
            this.submitted = submitted;
        }
    }
}
