/*
 * Response wrapping a single MyResData payload, reachable both as a public field and through its
 * accessors.
 */
package com.melrato.app.bean.data_download;

import com.melrato.app.network.bean.BaseResponse;

public class MyResResponse extends BaseResponse {
    public MyResData data;

    public MyResData getData() {
        return data;
    }

    public void setData(MyResData data) {
        this.data = data;
    }
}
