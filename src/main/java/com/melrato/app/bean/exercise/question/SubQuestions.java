/*
 * Holds one sub-question's state as public fields with matching getters and setters: the answer
 * text plus integer answered, is_right, three difficulty, option_num and type values.
 * QuestionOperateResponse keeps a list of these and, in getRightAnswers, reads only getType.
 */
package com.melrato.app.bean.exercise.question;

import java.io.Serializable;

public class SubQuestions implements Serializable {
    public String answer;
    public int answered;
    public int difficult;
    public int difficult_cur;
    public int difficult_ori;
    public int is_right;
    public int option_num;
    /**
     * Drives formatting elsewhere: 4 gets a fixed placeholder answer in
     * QuestionOperateResponse.getRightAnswers, and 2 under subject PHY is shown as option letters
     * by RightAnswer.getAnswerForUser.
     */
    public int type;

    public String getAnswer() {
        return answer;
    }

    public int getAnswered() {
        return answered;
    }

    public int getDifficult() {
        return difficult;
    }

    public int getDifficult_cur() {
        return difficult_cur;
    }

    public int getDifficult_ori() {
        return difficult_ori;
    }

    public int getIs_right() {
        return is_right;
    }

    public int getOption_num() {
        return option_num;
    }

    public int getType() {
        return type;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswered(int answered) {
        this.answered = answered;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setDifficult_cur(int difficult_cur) {
        this.difficult_cur = difficult_cur;
    }

    public void setDifficult_ori(int difficult_ori) {
        this.difficult_ori = difficult_ori;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

    public void setOption_num(int option_num) {
        this.option_num = option_num;
    }

    public void setType(int type) {
        this.type = type;
    }

}
