/*
 * Adds an array of uploaded image addresses to the common ApiResponse fields.
 */
package com.melrato.app.bean.im;

import app.network.response.ApiResponse;

/**
 * 聊天图片上传结果：data 为上传后的图片地址。
 */
public class UploadImageResponse extends ApiResponse {

    public String[] data;

    public String[] getData() {
        return data;
    }
}
