package com.melrato.app.api;

import com.melrato.app.network.bean.BaseResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface BookingService {
    /**
     * 预约直播课
     * @param productIds 课程 id 的 json 数组，如 [101,102]
     * @param code       短信验证码
     */
    @GET("v1/Live/booking")
    Observable<BaseResponse> book(@Query("product_id") String productIds, @Query("code") String code, @Query("mobile") String mobile);
}
