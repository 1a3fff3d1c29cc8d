/*
 * Models the room online-count reply as the ApiResponse base plus a Data object whose Num field
 * holds the count.
 */
package com.melrato.app.bean.im;

import app.network.response.ApiResponse;

import java.io.Serializable;

/**
 * 房间在线人数。IM 服务以 code 0 表示成功。
 */
public class RoomOnLineNumResponse extends ApiResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        public int Num;
    }
}
