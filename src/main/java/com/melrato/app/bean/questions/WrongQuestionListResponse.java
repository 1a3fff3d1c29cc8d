/*
 * Wrong-question list reply in which Gson fills itemList from the item key. Each Item holds a
 * question id, a long creation time, a type code, text, a note and an online flag, all public with
 * plain accessors. getItemList spares callers from a missing list, and getTypeName turns the type
 * code into a display label.
 */
package com.melrato.app.bean.questions;

import com.google.gson.annotations.SerializedName;
import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 错题列表
 */
public class WrongQuestionListResponse extends ApiResponse {

    @SerializedName("item")
    public List<Item> itemList;

    public List<Item> getItemList() {
        // A missing key gives an immutable empty list, so adding to the result throws
        // UnsupportedOperationException.
        return itemList == null ? Collections.emptyList() : itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public static class Item implements Serializable {
        public String question_id;
        /**
         * Zero when the key is missing.
         */
        public long create_at;
        /**
         * 试题类型
         * 0刷题 1考试 2知识点
         */
        public int type;
        public String text;
        public String note;
        public int online;

        public String getQuestion_id() {
            return question_id;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        public long getCreate_at() {
            return create_at;
        }

        public void setCreate_at(long create_at) {
            this.create_at = create_at;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Maps 0, 1 and 2 to the labels listed on type; any other code, for example 5, returns an
         * empty string, never null.
         */
        public String getTypeName() {
            if (getType() == 0) return "刷题";
            if (getType() == 2) return "知识点";
            if (getType() == 1) return "考试";

            return "";
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        /**
         * Stored as an int, so callers compare numbers rather than test a boolean.
         */
        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }
    }
}
