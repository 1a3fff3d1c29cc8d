/*
 * Holds the images uploaded as answers, grouped per question by Item, each Item carrying a
 * question_id and question_index.
 */
package com.melrato.app.bean.contest;

import app.network.response.ApiResponse;

import java.util.List;

public class ImageAnswerResponse extends ApiResponse {
    public List<Item> data;

    /**
     * Unlike most responses here, neither getter substitutes an empty list, so images and data can
     * come back null.
     */
    public static class Item {
        public List<String> images;
        public String question_id;
        public int question_index;

        public List<String> getImages() {
            return images;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public int getQuestion_index() {
            return question_index;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        public void setQuestion_index(int question_index) {
            this.question_index = question_index;
        }
    }

    /**
     * Returns the field as-is, so callers must handle null when the key is absent.
     */
    public List<Item> getData() {
        return data;
    }

    public void setData(List<Item> data) {
        this.data = data;
    }
}
