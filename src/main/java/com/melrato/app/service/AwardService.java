/*
 * Retrofit endpoint returning, as an Observable, the user's unclaimed rewards.
 */
package com.melrato.app.service;

import com.melrato.app.bean.AwardResponse;

import retrofit2.http.GET;

import rx.Observable;

public interface AwardService {
    /**
     * 用户未领取的奖励
     */
    @GET("v1/Task/getAwards")
    Observable<AwardResponse> getAwards();
}
