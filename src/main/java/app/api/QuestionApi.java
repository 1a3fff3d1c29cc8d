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

import app.client.core.network.response.ApiResponse;

import rx.Observable;

public interface QuestionApi {
    @u.r.f_2("v1/Question/getQuestion")
    Observable<QuestionResponse> getQuestion(@u.r.t_2("question_id") String questionId);

    @u.r.f_2("v1/Question/getMultiQuestions")
    Observable<MultiQuestionsResponse> getMultiQuestions(@u.r.t_2("questions") String ids,
                                                         @u.r.t_2("question_type") Integer questionType,
                                                         @u.r.t_2("exam_id") Integer examId);

    @u.r.f_2("v1/Question/getList")
    Observable<QuestionsResponse> getQuestionList(@u.r.t_2("origin") String origin);

    @u.r.e_2
    @u.r.o_2("v1/Question/submit")
    Observable<SubmitResponse> submit(@u.r.c_2("answer") String answer);

    @u.r.f_2("v1/Question/getSkillTree")
    Observable<WrongQuestionTreeResponse> getSkillTree();

    @u.r.f_2("v1/Question/interesting")
    Observable<InterestingResponse> interesting(@u.r.t_2("question_id") String questionId, @u.r.t_2("interesting") int interesting);

    @u.r.f_2("v1/Question/top")
    Observable<TopResponse> setTop(@u.r.t_2("question_id") String questionId, @u.r.t_2("top") int top);

    @u.r.f_2("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionDetails(@u.r.t_2("parent_id") String parentId, @u.r.t_2("is_detail") int isDetail);

    @u.r.f_2("v1/Question/getWrongQuestionList")
    Observable<WrongQuestionListResponse> getWrongQuestionList(@u.r.t_2("parent_id") String parentId, @u.r.t_2("current_page") int currentPage, @u.r.t_2("order") int order);

    @u.r.e_2
    @u.r.o_2("v1/Question/delWrongQuestion")
    Observable<ApiResponse> deleteWrongQuestions(@u.r.c_2("question_id[]") String[] questionIds);

    @u.r.e_2
    @u.r.o_2("v1/Question/addWrongQuestion")
    Observable<ApiResponse> addWrongQuestion(@u.r.c_2("question_id") String questionId);

    @u.r.f_2("v1/Question/getWeekUserRanking")
    Observable<QuestionWeekUserRankResponse> getWeekUserRanking();

    @u.r.f_2("v1/Question/getWeekRanking")
    Observable<QuestionWeekRankResponse> getWeekRanking();

    @u.r.f_2("v1/Question/getBoard")
    Observable<QuestionBoardResponse> getBoard();

    @u.r.e_2
    @u.r.o_2("v1/Question/worship")
    Observable<QuestionWorshipResponse> worship(@u.r.c_2("rank_info_id") String rank_info_id);

    @u.r.f_2("v1/Question/getWrongQuota")
    Observable<WrongQuotaResponse> getWrongQuota();

    @u.r.e_2
    @u.r.o_2("v1/Question/addWrongNote")
    Observable<ApiResponse> addWrongNote(@u.r.c_2("question_id") String questionId,@u.r.c_2("note") String note);


    @u.r.e_2
    @u.r.o_2("v1/Exercise/payForResult")
    Observable<ApiResponse> payForResult(@u.r.c_2("question_id") String questionId);
}
