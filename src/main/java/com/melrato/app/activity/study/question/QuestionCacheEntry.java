/*
 * Mutable per-question record of page position, id, flags and an answer map keyed by sub-question
 * number.
 */
package com.melrato.app.activity.study.question;

import android.util.SparseArray;

/**
 * 一道题在做题页中的状态与作答缓存：answers 以小题序号为键。
 */
public class QuestionCacheEntry {

    public int index;
    public String questionId;
    /**
     * 1 为已答对
     */
    public int isRight;
    public boolean submitted;
    public int state;
    /**
     * Final, so the map object is never replaced; answers are changed in place.
     */
    public final Answers answers = new Answers();

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    /**
     * 小题序号到答案；getSize() lets Kotlin callers read it as answers.size.
     */
    public static class Answers extends SparseArray<Object> {
        /**
         * Counts stored keys, not the highest sub-question number: answers at keys 1 and 5 give 2.
         */
        public int getSize() {
            return size();
        }
    }
}
