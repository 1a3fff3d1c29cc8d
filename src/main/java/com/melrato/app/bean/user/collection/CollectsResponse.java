/*
 * Adds the list of favourite videos and questions to the common ApiResponse fields.
 */
package com.melrato.app.bean.user.collection;

import app.network.response.ApiResponse;

import java.util.List;

/**
 * 收藏的视频和题目
 */
public class CollectsResponse extends ApiResponse {

    public List<Collect> collects;

    public List<Collect> getCollects() {
        return collects;
    }
}
