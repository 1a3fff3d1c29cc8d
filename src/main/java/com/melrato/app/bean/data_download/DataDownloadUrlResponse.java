/*
 * Adds the one string download_url, which stays null when the reply lacks that key.
 */
package com.melrato.app.bean.data_download;

import app.network.response.ApiResponse;

public class DataDownloadUrlResponse extends ApiResponse {
    /**
     * 数据包下载地址
     */
    public String download_url;
}
