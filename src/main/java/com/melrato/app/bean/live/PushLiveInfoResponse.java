/*
 * Carries a list of push records as MessageType23Data.
 */
package com.melrato.app.bean.live;

import com.melrato.app.bean.im.MessageType23Data;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class PushLiveInfoResponse extends ApiResponse {

    public List<MessageType23Data> push_info;

    public List<MessageType23Data> getPush_info() {
        // A null list reads as the immutable Collections.EMPTY_LIST, so callers can loop but not
        // add.
        return push_info == null ? Collections.EMPTY_LIST : push_info;
    }

    public void setPush_info(List<MessageType23Data> push_info) {
        this.push_info = push_info;
    }
}
