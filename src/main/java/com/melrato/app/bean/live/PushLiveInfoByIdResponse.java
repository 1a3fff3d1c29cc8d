/*
 * Carries a single push record as MessageType23Data; the getter returns the field as is, so it can
 * be null.
 */
package com.melrato.app.bean.live;

import com.melrato.app.bean.im.MessageType23Data;

import app.network.response.ApiResponse;

public class PushLiveInfoByIdResponse extends ApiResponse {
    public MessageType23Data push_info;

    public MessageType23Data getPush_info() {
        return push_info;
    }

    public void setPush_info(MessageType23Data push_info) {
        this.push_info = push_info;
    }
}
