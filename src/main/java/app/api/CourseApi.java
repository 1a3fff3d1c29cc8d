package app.api;

import com.melrato.app.bean.course.CourseVideoResponse;
import com.melrato.app.bean.course.InterestingResponse;
import com.melrato.app.bean.course.SaveVideoProgressRes;
import com.melrato.app.bean.course.StepResponse;
import com.melrato.app.bean.course.TopResponse;
import com.melrato.app.bean.user.collection.CollectsResponse;

import app.network.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 视频相关
 * (courses)
 * */
public interface CourseApi {
    /**
     * 获取选定视频
     */
    @GET("v1/Courses/getCourse")
    Observable<CourseVideoResponse> getCourse(
            @Query("video_id") int video_id,
            @Query("need_vid") String need_vid,
            @Query("current_page") int current_page
    );
    /**
     * 收藏/取消收藏
     */
    @GET("v1/Courses/collect")
    Observable<ApiResponse> collectVideo(
            @Query("video_id") int video_id,
            @Query("collect") int collect
    );

    /**
     * 顶/取消顶
     */
    @GET("v1/Courses/top")
    Observable<TopResponse> topVideo(
            @Query("video_id") int video_id,
            @Query("top") int top
    );

    /**
     * 标记有意思/取消有意思
     */
    @GET("v1/Courses/interesting")
    Observable<InterestingResponse> markInteresting(
            @Query("video_id") int video_id,
            @Query("interesting") int interesting
    );

    /**
     * 记录步骤
     */
    @GET("v1/Courses/step")
    Observable<StepResponse> getCourseStep(
            @Query("video_id") int video_id,
            @Query("step") int step
    );

    /**
     * 获取收藏的视频和题目
     */
    @GET("v1/Courses/getCollects/")
    Observable<CollectsResponse> getCollects();


    /**
     * 保存视频播放进度
     */
    @FormUrlEncoded
    @POST("v1/Courses/saveVideoProgress")
    Observable<SaveVideoProgressRes> saveVideoProgress(
            @Field("video_id") int video_id,
            @Field("progress") int progress
    );


    /**
     * 发表评论
     * 视频回复评论
     */
    @FormUrlEncoded
    @POST("v1/Videoreply/new")
    Observable<ApiResponse> postVideoReply(
            @Field("vid") int vid,
            @Field("content") String content,
            @Field("reply_to_id") int reply_to_id
    );

    /**
     * 删除视频评论信息
     * */
    @FormUrlEncoded
    @POST("v1/Videoreply/delete")
    Call<ApiResponse> deleteVideoReply(@Field("id") int id);
}
