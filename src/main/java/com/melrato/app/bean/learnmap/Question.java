/*
 * Question progress for a learning map node, holding total questions and finished count as plain
 * ints that the class does not relate to each other.
 */
package com.melrato.app.bean.learnmap;

import java.io.Serializable;

public class Question implements Serializable {
    public int questions;
    public int finished;

    public int getQuestions() {
        return questions;
    }

    public int getFinished() {
        return finished;
    }

    public void setQuestions(int questions) {
        this.questions = questions;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }
}
