package com.melrato.app.service;

import com.melrato.app.bean.data_download.DataDownloadUrlResponse;
import com.melrato.app.bean.data_download.DataListResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 资料下载。Paths start with '/', as in app.api.DataDownloadApi.
 */
public interface DownloadApi {
    /**
     * 分页获取资料列表
     */
    @GET("/Download/get/{page}")
    Observable<DataListResponse> getDataList(@Path("page") int page);

    /**
     * 获取最终资料下载链接
     */
    @FormUrlEncoded
    @POST("/Download/getUrl")
    Observable<DataDownloadUrlResponse> getDownloadUrl(@Field("res_name") String resName);
}
