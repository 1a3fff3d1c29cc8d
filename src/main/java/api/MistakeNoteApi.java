/*
 * Retrofit endpoints for the wrong-question book and for answering questions. Reads use GET with
 * query parameters, while submitting, unlocking, adding and deleting use form-encoded POST fields.
 * Some paths are reachable through two methods: interesting through setInteresting and favorite,
 * top through setTop and top, and addWrongQuestion through addToWrongBook and addMistake. Each
 * call returns an RxJava 1 Observable that sends its request only when it is subscribed.
 */
package api;

import com.melrato.app.bean.course.InterestingResponse;
import com.melrato.app.bean.course.TopResponse;
import com.melrato.app.bean.exercise.MultiQuestionsResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.bean.exercise.SubQuestionsResponse;
import com.melrato.app.bean.exercise.SubmitResponse;
import com.melrato.app.bean.questions.WrongQuestionListResponse;
import com.melrato.app.network.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 错题本与做题
 */
public interface MistakeNoteApi {
    /**
     * 错题列表
     */
    @GET("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestions(@Query("uuid") String uuid, @Query("current_page") int currentPage,
                                                            @Query("site") String site, @Query("subject") String subject);

    /**
     * Same path and parameters as favorite below.
     */
    @GET("v1/Question/interesting")
    Observable<InterestingResponse> setInteresting(@Query("question_id") String questionId, @Query("interesting") int interesting);

    /**
     * Same path and parameters as top below.
     */
    @GET("v1/Question/top")
    Observable<TopResponse> setTop(@Query("question_id") String questionId, @Query("top") int top);

    /**
     * Same request as setInteresting above.
     */
    @GET("v1/Question/interesting")
    Observable<InterestingResponse> favorite(@Query("question_id") String questionId, @Query("interesting") int interesting);

    /**
     * Same request as setTop above.
     */
    @GET("v1/Question/top")
    Observable<TopResponse> top(@Query("question_id") String questionId, @Query("top") int top);

    /**
     * 提交答案
     */
    @FormUrlEncoded
    @POST("v1/Question/submit")
    Observable<SubmitResponse> submit(@Field("question_id") String questionId, @Field("answer") String answer);

    /**
     * 付费查看解析
     */
    @FormUrlEncoded
    @POST("v1/Exercise/payForResult")
    Observable<BaseResponse> unlockAnalysis(@Field("question_id") String questionId, @Field("answer_location") String answerLocation);

    /**
     * 加入错题本
     * @param from 来源站点：zhixin/chiral
     */
    @FormUrlEncoded
    @POST("v1/Question/addWrongQuestion")
    Observable<BaseResponse> addToWrongBook(@Field("question_id") String questionId, @Field("from") String from);

    /**
     * Same path as addToWrongBook but without the from field.
     */
    @FormUrlEncoded
    @POST("v1/Question/addWrongQuestion")
    Observable<BaseResponse> addMistake(@Field("question_id") String questionId);

    /**
     * Retrofit sends each element of the array as its own question_id[] field, so several
     * questions are deleted in one request.
     */
    @FormUrlEncoded
    @POST("v1/Question/delWrongQuestion")
    Observable<BaseResponse> deleteQuestions(@Field("question_id[]") String[] questionIds);

    /**
     * questionType and examId are boxed, so a null leaves that query parameter out of the URL.
     */
    @GET("v1/Question/getMultiQuestions")
    Observable<MultiQuestionsResponse> queryQuestions(@Query("questions") String ids, @Query("question_type") Integer questionType,
                                                      @Query("exam_id") Integer examId);

    /**
     * The single question_id is sent as given, with no splitting.
     */
    @GET("v1/Question/getList")
    Observable<QuestionsResponse> questionList(@Query("question_id") String questionId);

    /**
     * 题目的小题
     */
    @GET("v1/Question/getSubQuestions")
    Observable<SubQuestionsResponse> subQuestions(@Query("question_id") String questionId);
}
