/*
 * Wraps a StsResponse under the data key; the getter returns it unchanged, so it may be null.
 */
package com.melrato.app.bean.contest;

import com.melrato.app.bean.oss.StsResponse;

import app.network.response.ApiResponse;

public class OssResponse extends ApiResponse {
    public StsResponse data;

    public StsResponse getData() {
        return data;
    }

    public void setData(StsResponse data) {
        this.data = data;
    }
}
