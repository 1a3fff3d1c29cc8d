/*
 * Declares the Retrofit service for practice questions. It fetches single, multiple or listed
 * questions, submits answers, marks questions as interesting or pinned, and manages the
 * wrong-question book with its tree, lists, notes, quota, additions and deletions. It also reads
 * weekly rankings and the board, and sends worship actions. Several endpoints are declared twice
 * under different method names: the skill tree, adding a wrong question, and the wrong-question
 * list. The list is reached three ways, by parent with a detail flag, by parent with paging and
 * order, and by explicit question ids.
 */
package app.api;

import com.melrato.app.bean.course.InterestingResponse;
import com.melrato.app.bean.course.TopResponse;
import com.melrato.app.bean.exercise.MultiQuestionsResponse;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.bean.exercise.SubmitResponse;
import com.melrato.app.bean.questions.QuestionBoardResponse;
import com.melrato.app.bean.questions.QuestionWeekRankResponse;
import com.melrato.app.bean.questions.QuestionWeekUserRankResponse;
import com.melrato.app.bean.questions.QuestionWorshipResponse;
import com.melrato.app.bean.questions.WrongQuestionListResponse;
import com.melrato.app.bean.questions.WrongQuestionTreeResponse;
import com.melrato.app.bean.questions.WrongQuotaResponse;

import app.network.response.ApiResponse;

import rx.Observable;

public interface QuestionApi {
    @retrofit2.http.GET("v1/Question/getQuestion")
    Observable<QuestionResponse> getQuestion(@retrofit2.http.Query("question_id") String questionId);

    /**
     * questionType and examId are boxed so they can be null, and Retrofit leaves out a query
     * parameter whose value is null.
     */
    @retrofit2.http.GET("v1/Question/getMultiQuestions")
    Observable<MultiQuestionsResponse> getMultiQuestions(@retrofit2.http.Query("questions") String ids,
                                                         @retrofit2.http.Query("question_type") Integer questionType,
                                                         @retrofit2.http.Query("exam_id") Integer examId);

    @retrofit2.http.GET("v1/Question/getList")
    Observable<QuestionsResponse> getQuestionList(@retrofit2.http.Query("origin") String origin);

    /**
     * The whole answer goes as one form field, so the caller serialises it first.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Question/submit")
    Observable<SubmitResponse> submit(@retrofit2.http.Field("answer") String answer);

    @retrofit2.http.GET("v1/Question/getSkillTree")
    Observable<WrongQuestionTreeResponse> getSkillTree();

    /**
     * The int flag is sent as given as the interesting value.
     */
    @retrofit2.http.GET("v1/Question/interesting")
    Observable<InterestingResponse> interesting(@retrofit2.http.Query("question_id") String questionId, @retrofit2.http.Query("interesting") int interesting);

    @retrofit2.http.GET("v1/Question/top")
    Observable<TopResponse> setTop(@retrofit2.http.Query("question_id") String questionId, @retrofit2.http.Query("top") int top);

    /**
     * Same endpoint as getWrongQuestionList and getWrongQuestionNotes; the server tells the uses
     * apart only by which query parameters are present.
     */
    @retrofit2.http.GET("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionDetails(@retrofit2.http.Query("parent_id") String parentId, @retrofit2.http.Query("is_detail") int isDetail);

    /**
     * Paged form: current_page and order instead of is_detail.
     */
    @retrofit2.http.GET("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionList(@retrofit2.http.Query("parent_id") String parentId, @retrofit2.http.Query("current_page") int currentPage, @retrofit2.http.Query("order") int order);

    /**
     * Retrofit writes one question_id[] pair per array element, so {"a","b"} becomes
     * question_id[]=a&question_id[]=b; an empty array sends no pairs.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Question/delWrongQuestion")
    Observable<ApiResponse> deleteWrongQuestions(@retrofit2.http.Field("question_id[]") String[] questionIds);

    /**
     * Same path and field as addMistake.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Question/addWrongQuestion")
    Observable<ApiResponse> addWrongQuestion(@retrofit2.http.Field("question_id") String questionId);

    @retrofit2.http.GET("v1/Question/getWeekUserRanking")
    Observable<QuestionWeekUserRankResponse> getWeekUserRanking();

    @retrofit2.http.GET("v1/Question/getWeekRanking")
    Observable<QuestionWeekRankResponse> getWeekRanking();

    @retrofit2.http.GET("v1/Question/getBoard")
    Observable<QuestionBoardResponse> getBoard();

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Question/worship")
    Observable<QuestionWorshipResponse> worship(@retrofit2.http.Field("rank_info_id") String rank_info_id);

    @retrofit2.http.GET("v1/Question/getWrongQuota")
    Observable<WrongQuotaResponse> getWrongQuota();

    /**
     * Posts the note text together with the question it belongs to.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Question/addWrongNote")
    Observable<ApiResponse> addWrongNote(@retrofit2.http.Field("question_id") String questionId,@retrofit2.http.Field("note") String note);


    /**
     * Sent under the Exercise path, not the Question path.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Exercise/payForResult")
    Observable<ApiResponse> payForResult(@retrofit2.http.Field("question_id") String questionId);

    /**
     * Same endpoint as getSkillTree.
     */
    @retrofit2.http.GET("v1/Question/getSkillTree")
    Observable<WrongQuestionTreeResponse> getWrongQuestionTree();

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Question/addWrongQuestion")
    Observable<ApiResponse> addMistake(@retrofit2.http.Field("question_id") String questionId);

    /**
     * Selects wrong questions by a question_ids string instead of a parent id.
     */
    @retrofit2.http.GET("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionNotes(@retrofit2.http.Query("question_ids") String questionIds, @retrofit2.http.Query("is_detail") int isDetail);
}
