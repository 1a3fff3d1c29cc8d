package com.melrato.app.service;

import com.melrato.app.bean.AwardResponse;
import com.melrato.app.bean.contest.ContestListResponse;
import com.melrato.app.bean.contest.ExamExplainResponse;
import com.melrato.app.bean.contest.ExamQuestionsResponse;
import com.melrato.app.bean.contest.ImageAnswerResponse;
import com.melrato.app.bean.contest.RankResponse;
import com.melrato.app.bean.contest.SetDiffcultResponse;
import com.melrato.app.network.bean.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 竞赛（考试）
 */
public interface ContestService {
    /**
     * 考试试卷列表
     *
     * @param current_page 当前页数
     * @param keyword      考试种类
     * @param is_all       是否获取全部
     */
    @GET("v1/Exam/getPages")
    Observable<ContestListResponse> getContestList(
            @Query("current_page") int current_page,
            @Query("exam_type") String keyword,
            @Query("is_all") int is_all
    );

    /**
     * 试卷的题目列表
     */
    @GET("v1/Exam/getList")
    Observable<ExamQuestionsResponse> getExamQuestions(@Query("exam_id") int exam_id);

    /**
     * 试卷的解析
     */
    @GET("v1/Exam/getInfo")
    Observable<ExamExplainResponse> getExplain(@Query("exam_id") int exam_id);

    /**
     * 试卷的奖励
     */
    @GET("v1/Exam/getAward")
    Observable<AwardResponse> getAward(@Query("exam_id") int exam_id);

    /**
     * 考试排名统计
     */
    @GET("v1/Exam/getStatistic")
    Call<RankResponse> getRank(@Query("exam_id") int exam_id);

    /**
     * 保存选择题答案
     */
    @FormUrlEncoded
    @POST("v1/Exam/answer")
    Observable<BaseResponse> submitChoiceAnswer(
            @Field("exam_id") int exam_id,
            @Field("id") int id,
            @Field("sub_id") int sub_id,
            @Field("answer") String answer
    );

    /**
     * 保存图片答案
     */
    @FormUrlEncoded
    @POST("v1/Exam/answer")
    Observable<BaseResponse> submitImageAnswer(
            @Field("exam_id") int exam_id,
            @Field("id") int id,
            @Field("sub_id") int sub_id,
            @Field("answer") int answer,
            @Field("img_answer") String img_answer
    );

    /**
     * 删除答题图片
     */
    @GET("v1/Exam/delAnswerImg")
    Observable<BaseResponse> deleteAnswer(
            @Query("exam_id") int exam_id,
            @Query("question_id") String question_id,
            @Query("sub_id") int sub_id,
            @Query("code") String code
    );

    /**
     * 答题图片
     */
    @GET("v1/Exam/getAnswerImg")
    Observable<ImageAnswerResponse> getImageAnswers(
            @Query("exam_id") int exam_id,
            @Query("question_id") String question_id
    );

    /**
     * 设置题目难度标记
     */
    @GET("v1/Question/setdifficult")
    Observable<SetDiffcultResponse> setDifficult(
            @Query("question_id") String question_id,
            @Query("question_index") int question_index,
            @Query("setdifficult") int setdifficult
    );
}
