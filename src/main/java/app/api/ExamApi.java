package app.api;

import com.melrato.app.bean.AwardResponse;
import com.melrato.app.bean.contest.ContestListResponse;
import com.melrato.app.bean.contest.ExamExplainResponse;
import com.melrato.app.bean.contest.ExamQuestionsResponse;
import com.melrato.app.bean.contest.ImageAnswerResponse;
import com.melrato.app.bean.contest.OssResponse;
import com.melrato.app.bean.contest.RankResponse;
import com.melrato.app.bean.contest.SetDiffcultResponse;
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
 * Several calls exist twice, once as an Observable and once as a Call:
 * getExamStatistic/getExamStatisticCall, getAnswerOssSts/getAnswerOssStsCall, and
 * getPagedExams/getExamPages. Pick the Call form where synchronous execute() is needed; a Call
 * runs once, so clone() it to retry. saveTextAnswer and saveAnswer hit the same path. The first
 * sends answer as a String. The second sends an int answer plus img_answer. Primitive int fields
 * and queries are always sent, while a null String field or query is left out. So exam_id, sub_id
 * and answer can't be omitted, but img_answer or question_id can. question_id is an int in
 * showQuestion and getQuestionWithoutHtml but a String in the OSS and image calls. Call<String>
 * results depend on a converter registered on the Retrofit instance that can produce a String.
 */
public interface ExamApi {
    /**
     * 获取考试题目列表
     * (exam)
     *
     * @param exam_id  考试id
     */
    @GET("v1/Exam/getList")
    Observable<ExamQuestionsResponse> getExamQuestions(
            @Query("exam_id") int exam_id
    );

    /**
     * 获取考试信息
     *
     * @param exam_id 考试编号
     */
    @GET("v1/Exam/getInfo")
    Observable<ExamExplainResponse> getExamInfo(
            @Query("exam_id") int exam_id
    );

    /**
     * 开始考试
     *
     * @param exam_id 考试编号
     */
    @GET("v1/Exam/start")
    Call<ApiResponse> startExam(@Query("exam_id") int exam_id);

    /**
     * 分页获取考试
     *
     * @param current_page 当前页数
     * @param exam_type    考试种类
     * @param is_all       是否获取全部
     */
    @GET("v1/Exam/getPages")
    Observable<ContestListResponse> getPagedExams(
            @Query("current_page") int current_page,
            @Query("exam_type") String exam_type,
            @Query("is_all") int is_all
    );

    /**
     * 获取考试试卷列表
     *
     * @param current_page 当前页数
     */
    @GET("v1/Exam/getPages")
    Call<ContestListResponse> getExamPages(
            @Query("current_page") int current_page
    );

    /**
     * 获取考试统计
     * (rank)
     */
    @GET("v1/Exam/getStatistic")
    Observable<RankResponse> getExamStatistic(
            @Query("exam_id") int exam_id
    );

    /**
     * 获取考试统计
     */
    @GET("v1/Exam/getStatistic")
    Call<RankResponse> getExamStatisticCall(
            @Query("exam_id") int exam_id
    );

    /**
     * 提交作答
     * */
    @FormUrlEncoded
    @POST("v1/Exam/submit")
    Observable<AwardResponse> submitExam(
            @Field("exam_id") int exam_id
    );
    /**
     * 获取到的题不再包含answer这个html字符串, 需通过本接口惰性加载
     */
    @GET("v1/Exam/showQuestion/{id}")
    Call<String> showQuestion(
            @Path("id") int question_id,
            @Query("exam_id") int exam_id
    );
    /**
     * 获取考试题仅包含题目不包含答案《不包含题目答案的html》
     * (exam)
     */
    @GET("v1/Exam/getQuestionWithoutHtml")
    Call<QuestionOperateResponse> getQuestionWithoutHtml(
            @Query("question_id") int question_id,
            @Query("exam_id") int exam_id
    );
    /**
     * 保存答案
     *
     * @param id     题目id
     * @param subId  子问题id
     * @param answer 答案
     * @param examId 考试编号
     */
    @Deprecated
    @FormUrlEncoded
    @POST("v1/Exam/answer")
    Call<ApiResponse> saveTextAnswerLegacy(
            @Field("exam_id") int examId,
            @Field("id") int id,
            @Field("sub_id") int subId,
            @Field("answer") String answer
    );

    /**
     * 保存答案
     *
     * @param id     题目id
     * @param sub_id 子问题id
     * @param answer 答案
     * @param exam_id 考试编号
     */
    @FormUrlEncoded
    @POST("v1/Exam/answer")
    Observable<ApiResponse> saveTextAnswer(
            @Field("exam_id") int exam_id,
            @Field("id") int id,
            @Field("sub_id") int sub_id,
            @Field("answer") String answer
    );

    /**
     * 保存答案
     *
     * @param id       题目id
     * @param sub_id   子问题id
     * @param answer   答案序号
     * @param exam_id 考试编号
     */
    @FormUrlEncoded
    @POST("v1/Exam/answer")
    Observable<ApiResponse> saveAnswer(
            @Field("exam_id") int exam_id,
            @Field("id") int id,
            @Field("sub_id") int sub_id,
            @Field("answer") int answer,
            @Field("img_answer") String img_answer
    );

    /**
     * 获取上传答题图片用的OSS凭证
     *
     * @param exam_id     考试编号
     * @param question_id 试题ID
     * @param sub_id      小题ID
     */
    @GET("v1/Exam/getAnswerOssSts")
    Observable<OssResponse> getAnswerOssSts(
            @Query("exam_id") int exam_id,
            @Query("question_id") String question_id,
            @Query("sub_id") int sub_id
    );


    /**
     * 获取上传答题图片用的OSS凭证
     *
     * @param exam_id     考试编号
     * @param question_id 试题ID
     * @param sub_id      小题ID
     */
    @GET("v1/Exam/getAnswerOssSts")
    Call<OssResponse> getAnswerOssStsCall(
            @Query("exam_id") int exam_id,
            @Query("question_id") String question_id,
            @Query("sub_id") int sub_id
    );



    /**
     * 删除答题图片
     *
     * @param exam_id     考试编号
     * @param question_id 试题ID
     * @param sub_id      小题ID
     * @param code        图片编码
     */
    @GET("v1/Exam/delAnswerImg")
    Observable<ApiResponse> deleteAnswerImage(
            @Query("exam_id") int exam_id,
            @Query("question_id") String question_id,
            @Query("sub_id") int sub_id,
            @Query("code") String code
    );


    /**
     * 获取答题图片
     *
     * @param exam_id     考试编号
     * @param question_id 试题ID
     */
    @GET("v1/Exam/getAnswerImg")
    Observable<ImageAnswerResponse> getAnswerImage(
            @Query("exam_id") int exam_id,
            @Query("question_id") String question_id
    );


    /**
     * 设置题目难度标记
     */
    @GET("v1/Question/setdifficult")
    Observable<SetDiffcultResponse> setDifficulty(
            @Query("question_id") String question_id,
            @Query("question_index") int question_index,
            @Query("setdifficult") int setdifficult
    );
}
