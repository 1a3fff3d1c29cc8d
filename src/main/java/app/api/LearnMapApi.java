/*
 * Declares Retrofit calls for the learning map: reading the map and milestone path, choosing a
 * target skill, querying the unlock price, unlocking, and listing courses under a parent. Each
 * Observable sends its request on subscription.
 */
package app.api;

import com.melrato.app.bean.CourseListResponse;
import com.melrato.app.bean.learnmap.LearnMapResponse;
import com.melrato.app.bean.learnmap.LearnPriceResponse;
import com.melrato.app.bean.learnmap.UnlockResonse;

import app.network.response.ApiResponse;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * skill_id goes out as an int in most methods but as a string in chooseTarget.
 */
public interface LearnMapApi {
    /**
     * 获取单个图谱树信息
     *
     */
    @GET("v1/Learning/getMilestonePath")
    Observable<ApiResponse> getMilestonePath(@Query("skill_id") int skillId);

    /**
     * 选择课程
     *
     */
    @FormUrlEncoded
    @POST("v1/Learning/chooseTarget")
    Observable<ApiResponse> chooseTarget(@Field("skill_id") String skillId);

    /**
     * 解锁树
     *
     */
    @FormUrlEncoded
    @POST("v1/Learning/unlock")
    Observable<UnlockResonse> unlock(@Field(value = "skill_id") int parentId);

    /**
     * 查询解锁树的价格
     */
    @GET("v1/Learning/getPrice")
    Observable<LearnPriceResponse> getPrice(@Query("skill_id") int parentId);

    /**
     * 查询课程的信息
     *
     */
    @GET("v1/Learning/getCoursesInfo")
    Observable<CourseListResponse> getCoursesInfo(@Query("parent") int parent);

    /**
     * 获取学习图谱
     */
    @GET("v1/Learning/get")
    Observable<LearnMapResponse> get();

    /**
     * Issues the same parameterless request as get().
     */
    @GET("v1/Learning/get")
    Observable<LearnMapResponse> getLearnMap();

    /**
     * Uses the same endpoint and skill_id query as getPrice.
     */
    @GET("v1/Learning/getPrice")
    Observable<LearnPriceResponse> getLearnPrice(@Query("skill_id") int skillId);

    /**
     * Sends the same form post as unlock, with skill_id as a url-encoded field.
     */
    @FormUrlEncoded
    @POST("v1/Learning/unlock")
    Observable<UnlockResonse> unlockLearnMap(@Field("skill_id") int skillId);
}
