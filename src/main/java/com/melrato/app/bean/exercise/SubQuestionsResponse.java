/*
 * Response listing links between questions and knowledge points; each entry ties its own id to a
 * subclass id and a question id, and toString prints all three for logging.
 */
package com.melrato.app.bean.exercise;

import com.melrato.app.network.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 知识点试题 response
 */
public class SubQuestionsResponse extends BaseResponse {

    private List<SubQuestionInfo> subclass_questions; // 试题的知识点列表

    public List<SubQuestionInfo> getSubclass_questions() {
        // Returns the stored list as is, which may be null, unlike the empty-list getters in other
        // responses.
        return subclass_questions;
    }

    public void setSubclass_questions(List<SubQuestionInfo> subclass_questions) {
        this.subclass_questions = subclass_questions;
    }

    /**
     * 知识点
     */
    public class SubQuestionInfo implements Serializable {
        /**
         * As a non-static inner class, code outside needs an enclosing SubQuestionsResponse to
         * construct an instance with new.
         */
        private int id;
        private int subclass_id;
        private int question_id;

        public int getId() {
            return id;
        }

        public int getQuestion_id() {
            return question_id;
        }

        public int getSubclass_id() {
            return subclass_id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setQuestion_id(int question_id) {
            this.question_id = question_id;
        }

        public void setSubclass_id(int subclass_id) {
            this.subclass_id = subclass_id;
        }

        @Override
        public String toString() {
            // For id 5, subclass 2 and question 9 this prints SubQuestionInfo{id=5, subclass_id=2,
            // question_id=9}.
            return "SubQuestionInfo{" +
                    "id=" + id +
                    ", subclass_id=" + subclass_id +
                    ", question_id=" + question_id +
                    '}';
        }
    }
}
