/*
 * Holds the server's reply to a question operation, extending ApiResponse with public fields and
 * bean accessors for grading, difficulty, analysis and sub-question data. getRightAnswers walks
 * sub_questions alongside right_answer by position and builds RightAnswer entries, each carrying
 * the response's subject and the sub-question's type. RightAnswer.getAnswerForUser then turns a
 * stored answer into display text, decoding physics choice answers from a bit mask into letters.
 */
package com.melrato.app.bean.exercise.question;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionOperateResponse extends ApiResponse {

    public String attributes;
    public int difficult;
    public String html_analysis;
    public int interesting;
    public int is_right;
    public int paid_result;
    public int price;
    public List<String> right_answer;
    public int self_interesting;
    public int self_step;
    public int self_top;
    public int skipped;
    public int step;
    public List<SubQuestions> sub_questions;
    public String subject;
    public int top;

    public String getAttributes() {
        return attributes;
    }

    public int getDifficult() {
        return difficult;
    }

    public String getHtml_analysis() {
        return html_analysis;
    }

    public int getInteresting() {
        return interesting;
    }

    public int getIs_right() {
        return is_right;
    }

    /**
     * Overrides the ApiResponse accessor by returning the inherited msg field directly; getResult,
     * setMsg and setResult do the same for msg and result.
     */
    @Override
    public String getMsg() {
        return msg;
    }

    public int getPaid_result() {
        return paid_result;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public int getResult() {
        return result;
    }

    /**
     * Builds a new list on every call, empty when either right_answer or sub_questions is null.
     * Entries follow sub_questions order, but a non-type-4 sub-question whose position has no
     * right_answer entry is dropped, so the result can be shorter than sub_questions.
     */
    public List<RightAnswer> getRightAnswers() {
        List<RightAnswer> rightAnswers = new ArrayList<>();
        if (right_answer != null && sub_questions != null) {
            int rightPos = 0;
            for (SubQuestions subQuestions : sub_questions) {
                // Type 4 gets a fixed Chinese placeholder text instead of a server answer and
                // never reads right_answer, so it still yields an entry when right_answer is
                // short.
                if (subQuestions.getType() == 4) {
                    RightAnswer rightAnswer = new RightAnswer();
                    rightAnswer.subject = subject;
                    rightAnswer.type = subQuestions.getType();
                    rightAnswer.answer = "证明题无需回答";
                    rightAnswers.add(rightAnswer);
                } else if (rightPos < right_answer.size()) {
                    RightAnswer rightAnswer = new RightAnswer();
                    rightAnswer.subject = subject;
                    rightAnswer.type = subQuestions.getType();
                    rightAnswer.answer = right_answer.get(rightPos);
                    rightAnswers.add(rightAnswer);
                }
                // Advances for every sub-question, type 4 included, so right_answer is indexed by
                // sub-question position. Example: types [1, 4, 2] with right_answer ["A", "x",
                // "5"] yield "A", the placeholder and "5"; the value at index 1 is skipped.
                rightPos++;
            }
        }
        return rightAnswers;
    }

    public List<String> getRight_answer() {
        return right_answer;
    }

    public int getSelf_interesting() {
        return self_interesting;
    }

    public int getSelf_step() {
        return self_step;
    }

    public int getSelf_top() {
        return self_top;
    }

    public int getSkipped() {
        return skipped;
    }

    public int getStep() {
        return step;
    }

    public List<SubQuestions> getSub_questions() {
        return sub_questions;
    }

    public String getSubject() {
        return subject;
    }

    public int getTop() {
        return top;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setHtml_analysis(String html_analysis) {
        this.html_analysis = html_analysis;
    }

    public void setInteresting(int interesting) {
        this.interesting = interesting;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPaid_result(int paid_result) {
        this.paid_result = paid_result;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    public void setRight_answer(List<String> right_answer) {
        this.right_answer = right_answer;
    }

    public void setSelf_interesting(int self_interesting) {
        this.self_interesting = self_interesting;
    }

    public void setSelf_step(int self_step) {
        this.self_step = self_step;
    }

    public void setSelf_top(int self_top) {
        this.self_top = self_top;
    }

    public void setSkipped(int skipped) {
        this.skipped = skipped;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setSub_questions(List<SubQuestions> sub_questions) {
        this.sub_questions = sub_questions;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * One displayable correct answer; subject and type are copied from the response and its
     * sub-question so getAnswerForUser can choose a format.
     */
    public static class RightAnswer implements Serializable {
        public String subject;
        public int type;
        public String answer;

        /**
         * Only a PHY subject with type 2 is reformatted; every other case returns answer
         * unchanged, which may be null.
         */
        public String getAnswerForUser() {
            String ans = "";
            if ("PHY".equals(subject)) {
                // choice answer is a bit mask of up to 8 options, shown as letters A-H
                if (type == 2) {
                    int ansNum;
                    // A null or non-numeric answer makes Integer.valueOf throw
                    // NumberFormatException; the stack trace is printed and the mask falls back to
                    // 1, which renders as "A ".
                    try {
                        ansNum = Integer.valueOf(answer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ansNum = 1;
                    }
                    char base = 'A';
                    // Tests bits 0 through 7 in ascending order, appending a letter and a space
                    // per set bit, so higher bits are ignored. Example: "5" is binary 101, giving
                    // "A C " with a trailing space; "0" gives an empty string.
                    for (int i = 0; i < 8; i++) {
                        if ((ansNum & (1 << i)) == (1 << i)) {
                            ans += String.valueOf(base) + " ";
                        }
                        base++;
                    }
                    return ans;
                }
                return answer;
            } else if ("BIO".equals(subject)) {
                return answer;
            } else {
                return answer;
            }
        }
    }


}
