/*
 * Models an IM push-to-room reply as the ApiResponse base plus a nested Data that holds the key of
 * the pushed message.
 */
package com.melrato.app.bean.im;

import app.network.response.ApiResponse;

import java.io.Serializable;

/**
 * 推送消息到房间的结果。IM 服务以 code 0 表示成功，-500 表示被禁言；data.MessageKey 为消息的 key。
 */
public class PushRoomResponse extends ApiResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        public String MessageKey;
    }
}
