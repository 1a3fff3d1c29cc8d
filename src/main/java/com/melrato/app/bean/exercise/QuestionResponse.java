/*
 * Models one question as an ApiResponse: its HTML head, parameters, analysis and sub-questions,
 * the answer data and per-user flags and counters. Public fields and matching getters and setters
 * reach the same state. Only the user-answer and sub-question list getters replace null with an
 * empty list. getUserAnswer searches the user answers by question_index, and three static nested
 * Serializable classes hold the answer, analysis and sub-question records.
 */
package com.melrato.app.bean.exercise;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class QuestionResponse extends ApiResponse {

    public int difficult;
    public String attributes;
    public Analysis html_analysis;
    public String html_head;
    public String html_parameters;
    public int interesting;
    public String module;
    /**
     * question_id is a String here, while UserAnswer keeps its own question_id as an int, so
     * comparing the two needs a conversion.
     */
    public String question_id;
    public String subject;
    /**
     * predifficult and question_type are arrays whose getters hand back the same array object, so
     * writing through a returned array changes this response.
     */
    public int[] predifficult;
    public int[] question_type;
    public List<String> right_answer;
    public List<UserAnswer> user_answer;

    /**
     * Reading html_subquestion or user_answer directly skips the empty-list default their getters
     * apply, so direct readers must handle null.
     */
    public List<SubQuestion> html_subquestion;
    public int is_right;
    /** 1: 已加入错题本 */
    public int in_wrong_book;
    public int skipped;
    public int paid_result;
    public int top;
    public int step;
    public int self_top;
    public int self_step;
    public int self_interesting;
    public int total_mark;
    public boolean hasAnalysis;
    public boolean submitted;
    public int price;

    /**
     * getDiffcult and setDiffcult act on the same difficult field as getDifficult and
     * setDifficult, so a write through either pair is seen by the other.
     */
    public int getDiffcult() {
        return difficult;
    }

    public void setDiffcult(int diffcult) {
        this.difficult = diffcult;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public Analysis getHtml_analysis() {
        return html_analysis;
    }

    public void setHtml_analysis(Analysis html_analysis) {
        this.html_analysis = html_analysis;
    }

    public String getHtml_head() {
        return html_head;
    }

    public void setHtml_head(String html_head) {
        this.html_head = html_head;
    }

    public String getHtml_parameters() {
        return html_parameters;
    }

    public void setHtml_parameters(String html_parameters) {
        this.html_parameters = html_parameters;
    }

    public int getInteresting() {
        return interesting;
    }

    public void setInteresting(int interesting) {
        this.interesting = interesting;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int[] getPredifficult() {
        return predifficult;
    }

    public void setPredifficult(int[] predifficult) {
        this.predifficult = predifficult;
    }

    public int[] getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int[] question_type) {
        this.question_type = question_type;
    }

    /**
     * Unlike getUser_answer and getHtml_subquestion, this getter returns null when no right
     * answers were set.
     */
    public List<String> getRight_answer() {
        return right_answer;
    }

    public void setRight_answer(List<String> right_answer) {
        this.right_answer = right_answer;
    }

    /**
     * When user_answer is null this returns the immutable Collections.emptyList, so adding to the
     * result throws in that case; a list that was set is returned itself and stays modifiable.
     */
    public List<UserAnswer> getUser_answer() {
        return null == user_answer ? Collections.emptyList() : user_answer;
    }

    public void setUser_answer(List<UserAnswer> user_answer) {
        this.user_answer = user_answer;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public boolean isHasAnalysis() {
        return hasAnalysis;
    }

    public void setHasAnalysis(boolean hasAnalysis) {
        this.hasAnalysis = hasAnalysis;
    }

    /**
     * Same null rule as getUser_answer: an immutable empty list when unset, otherwise the stored
     * list itself.
     */
    public List<SubQuestion> getHtml_subquestion() {
        return null == html_subquestion ? Collections.emptyList() : html_subquestion;
    }

    public void setHtml_subquestion(List<SubQuestion> html_subquestion) {
        this.html_subquestion = html_subquestion;
    }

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

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getSelf_top() {
        return self_top;
    }

    public void setSelf_top(int self_top) {
        this.self_top = self_top;
    }

    public int getSelf_step() {
        return self_step;
    }

    public void setSelf_step(int self_step) {
        this.self_step = self_step;
    }

    public void setSelf_interesting(int self_interesting) {
        this.self_interesting = self_interesting;
    }

    public void setTotal_mark(int total_mark) {
        this.total_mark = total_mark;
    }

    public int getSelf_interesting() {
        return self_interesting;
    }

    public int getTotal_mark() {
        return total_mark;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDifficult() {
        return difficult;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }
    /**
     * Returns the first UserAnswer whose question_index equals index, scanning in list order, or
     * null when none matches or the list is null or empty. For answers whose question_index values
     * are 0, 2, 2, getUserAnswer(2) returns the second element and getUserAnswer(1) returns null;
     * index is compared with the stored question_index, not the list position.
     */
    public UserAnswer getUserAnswer(int index) {
        // getUser_answer is called on each pass and supplies the empty list when user_answer is
        // null, so the loop then runs zero times.
        for (int i = 0; i < getUser_answer().size(); i++) {
            // A null element in the list throws NullPointerException here, since getQuestion_index
            // is called on it directly.
            if(index == getUser_answer().get(i).getQuestion_index()) {
                return getUser_answer().get(i);
            }
        }
        return null;
    }
    /**
     * Static nested and Serializable, so an answer can be created, stored or passed on without an
     * enclosing QuestionResponse instance.
     */
    public static class UserAnswer implements Serializable {
        public String answer;
        public int answered;
        public int difficult;
        public List<String> img_answer;
        public int is_right;
        public int question_id;
        /**
         * question_index is the key getUserAnswer matches on; when several answers share a value,
         * only the first in list order is reachable through that method.
         */
        public int question_index;

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public int getAnswered() {
            return answered;
        }

        public void setAnswered(int answered) {
            this.answered = answered;
        }

        public int getDifficult() {
            return difficult;
        }

        public void setDifficult(int difficult) {
            this.difficult = difficult;
        }

        public List<String> getImg_answer() {
            return img_answer;
        }

        public void setImg_answer(List<String> img_answer) {
            this.img_answer = img_answer;
        }

        public int getIs_right() {
            return is_right;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }

        public int getQuestion_id() {
            return question_id;
        }

        public void setQuestion_id(int question_id) {
            this.question_id = question_id;
        }
        public int getQuestion_index() {
            return question_index;
        }
        public void setQuestion_index(int question_index) {
            this.question_index = question_index;
        }
    }

    /**
     * Serializable pair of strings for a question's answer and analysis text, held in
     * html_analysis; getHtml_analysis returns null when none was set.
     */
    public static class Analysis implements Serializable{

        public String answer;
        public String analysis;

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnalysis() {
            return analysis;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }
    }

    /**
     * One sub-question with its text, result name, result unit and option list; getOptions returns
     * the stored list or null, with no empty-list default.
     */
    public static class SubQuestion implements Serializable {
        public String sub;
        public String result_name;
        public String result_unit;
        public List<String> options;

        public String getSub() {
            return sub;
        }

        public void setSub(String sub) {
            this.sub = sub;
        }

        public String getResult_name() {
            return result_name;
        }

        public void setResult_name(String result_name) {
            this.result_name = result_name;
        }

        public String getResult_unit() {
            return result_unit;
        }

        public void setResult_unit(String result_unit) {
            this.result_unit = result_unit;
        }

        public List<String> getOptions() {
            return options;
        }

        public void setOptions(List<String> options) {
            this.options = options;
        }
    }
}
