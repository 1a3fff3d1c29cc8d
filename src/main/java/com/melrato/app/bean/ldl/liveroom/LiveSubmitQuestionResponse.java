/*
 * Response data pairing the user's answer list and the right answer list with an is_right flag.
 */
package com.melrato.app.bean.ldl.liveroom;

import app.network.response.OfflineCacheResponse;

import java.util.Collections;
import java.util.List;

public class LiveSubmitQuestionResponse extends OfflineCacheResponse {
    public Data data;

    public static class Data {
        public boolean is_right;
        public List<String> answer;
        public List<String> right_answer;

        /**
         * A missing answer list reads as an empty, immutable list, so callers can iterate without
         * a null check but must not add to it.
         */
        public List<String> getAnswer() {
            return answer == null ? Collections.emptyList() : answer;
        }

        /**
         * Uses the same empty-list fallback as getAnswer when right_answer is missing.
         */
        public List<String> getRight_answer() {
            return right_answer == null ? Collections.emptyList() : right_answer;
        }

        public boolean isIs_right() {
            return is_right;
        }

        public void setAnswer(List<String> answer) {
            this.answer = answer;
        }

        public void setIs_right(boolean is_right) {
            this.is_right = is_right;
        }

        public void setRight_answer(List<String> right_answer) {
            this.right_answer = right_answer;
        }
    }
}
