/*
 * Retrofit endpoints for practice questions: listing by origin, loading one question or a
 * comma-joined set, paying for and fetching answers, submitting, and the top, step and interesting
 * marks under v1/Question. A question's content can come back as a plain String body
 * (showExerciseQuestion as a Call, fetchExerciseQuestion as an Observable) or as a parsed
 * QuestionOperateResponse. The Retrofit instance therefore needs a converter that yields String as
 * well as one for the bean types.
 */
package app.api;

import com.melrato.app.bean.course.InterestingResponse;
import com.melrato.app.bean.course.StepResponse;
import com.melrato.app.bean.course.TopResponse;
import com.melrato.app.bean.exercise.MultiQuestionsResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.bean.exercise.SubmitResponse;
import com.melrato.app.bean.exercise.question.QuestionOperateResponse;

import app.network.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The deprecation covers the whole interface, so every reference to it raises a warning.
 */
@Deprecated
public interface ExerciseApi {

    /**
     * 题目步骤记录
     */
    @GET("v1/Question/step")
    Observable<StepResponse> stepQuestion(
            @Query("question_id") String question_id,
            @Query("step") int step
    );

    /**
     * 顶题目
     */
    @GET("v1/Question/top")
    Observable<TopResponse> topQuestion(
            @Query("question_id") String question_id,
            @Query("top") int top
    );

    /**
     * 获取题目列表
     *
     * @param origin 数字id
     */
    @GET("v1/Exercise/getList")
    Call<QuestionsResponse> getExerciseList(
            @Query("origin") String origin
    );

    /**
     * 显示单个题目
     *
     * @param question_id 题目id
     */
    @GET("v1/Exercise/showQuestion/{id}")
    Call<String> showExerciseQuestion(
            @Path("id") String question_id
    );

    /**
     * Unlike the showQuestion methods, the id is sent as a question_id query parameter rather than
     * as a path segment, and the reply is parsed into a bean.
     */
    @GET("v1/Exercise/getQuestionWithoutHtml")
    Call<QuestionOperateResponse> getExerciseQuestionWithoutHtml(
            @Query("question_id") String question_id
    );

    /**
     * Same GET as showExerciseQuestion; as an Observable it sends nothing until it is subscribed,
     * and it sends the request again on each new subscription.
     */
    @GET("v1/Exercise/showQuestion/{id}")
    Observable<String> fetchExerciseQuestion(
            @Path("id") String question_id
    );

    /**
     * 获取指定的题目
     *
     * @param questions 逗号分隔，如：‘ka08102,sx04101’
     */
    @GET("v1/Exercise/getMultiQuestions")
    Call<MultiQuestionsResponse> getMultiQuestions(
            @Query("questions") String questions
    );

    /**
     * 获取题目包含答案的html
     */
    @GET("v1/Exercise/getQuestion")
    Call<ApiResponse> getExerciseQuestion(
            @Query("question_id") String question_id
    );
    /**
     * 为答案付费
     */
    @FormUrlEncoded
    @POST("v1/Exercise/payForResult")
    Call<ApiResponse> payForResult(
            @Field("question_id") String question_id
    );


    /**
     * 标记题目有意思/取消有意思
     */
    @GET("v1/Question/interesting")
    Observable<InterestingResponse> markQuestionInteresting(
            @Query("question_id") String question_id,
            @Query("interesting") int interesting
    );


    /**
     * 答题结束后，提交答案
     */
    @FormUrlEncoded
    @POST("v1/Exercise/submit")
    Call<SubmitResponse> submitExercise(
            @Field("answer") String answer
    );
}
