/*
 * Retrofit GET endpoints for questions, each returning an RxJava Observable of its response:
 * setting the interesting and top flags and fetching several questions at once.
 */
package service;

import com.melrato.app.bean.course.InterestingResponse;
import com.melrato.app.bean.course.TopResponse;
import com.melrato.app.bean.exercise.MultiQuestionsResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface QuestionService {
    @GET("v1/Question/interesting")
    Observable<InterestingResponse> requestInteresting(@Query("question_id") String questionId, @Query("interesting") int interesting);

    @GET("v1/Question/top")
    Observable<TopResponse> requestTop(@Query("question_id") String questionId, @Query("top") int top);

    /**
     * questionType and examId are boxed, so passing null leaves that parameter out of the query.
     */
    @GET("v1/Question/getMultiQuestions")
    Observable<MultiQuestionsResponse> getMultiQuestions(@Query("questions") String ids, @Query("question_type") Integer questionType,
                                                         @Query("exam_id") Integer examId);
}
