/*
 * Declares Retrofit calls for in-class quiz questions: fetching the current one for a subclass,
 * submitting an answer, and reporting that a question was seen.
 */
package app.api;

import com.melrato.app.bean.ldl.liveroom.LiveCurrentQuestionResponse;
import com.melrato.app.bean.ldl.liveroom.LiveSubmitQuestionResponse;

import java.util.Map;

import app.network.response.OfflineCacheResponse;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LiveQuestionApi {

    /**
     * 查询当前题目
     *
     */
    @GET("v1/roomquestion/currentQuestion")
    Observable<LiveCurrentQuestionResponse> getCurrentQuestion(@Query("subclass_id") int subclassId);

    /**
     * The converter serializes the raw Map as the body, so its keys become the submitted fields.
     */
    @POST("v1/roomquestion/submitAnswer")
    Observable<LiveSubmitQuestionResponse> submitAnswer(@Body Map params);

    @GET("v1/roomquestion/userSeeQuestion")
    Observable<OfflineCacheResponse> userSeeQuestion(@Query("question_id") int questionId);
}
