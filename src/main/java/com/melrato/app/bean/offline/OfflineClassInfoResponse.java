/*
 * Carries one OfflineClassInfo in data, on top of what OfflineCacheResponse supplies; the
 * accessors read and replace it directly.
 */
package com.melrato.app.bean.offline;

import app.network.response.OfflineCacheResponse;

public class OfflineClassInfoResponse extends OfflineCacheResponse {
    public OfflineClassInfo data;

    public OfflineClassInfo getData() {
        return data;
    }

    public void setData(OfflineClassInfo data) {
        this.data = data;
    }
}
