/*
 * Question board reply; board is declared as Object, so Gson fills it with generic maps, lists or
 * primitives, not with the nested Board class.
 */
package com.melrato.app.bean.questions;

import app.network.response.ApiResponse;

import java.io.Serializable;

public class QuestionBoardResponse extends ApiResponse {
    public Object board;

    @Deprecated
    public static class Board implements Serializable {
        public String id;
        public String subject_type;
        //标题
        public String title;
        //内容
        public String content;
        //是否在线
        public int online;
    }
}
