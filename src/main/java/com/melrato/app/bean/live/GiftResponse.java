/*
 * Adds the list of available live-room gifts to the common ApiResponse fields.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.util.List;

/**
 * 礼物列表
 */
public class GiftResponse extends ApiResponse {

    public List<Gift> data;

    public List<Gift> getData() {
        return data;
    }
}
