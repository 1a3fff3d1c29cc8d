/*
 * Declares the MVP pair for the exercise screen: the presenter starts each question, submit,
 * payment or vote request, and the view gets each outcome through a show method whose result
 * argument is 1 for success or -1 for failure, with a server message on failure. The presenter
 * also drives the view's loading state through setLoading.
 */
package app.exercise.mvp;

import app.base.BasePresenter;
import app.base.BaseView;

import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.bean.exercise.SubmitResponse;

import java.util.List;

public interface ExerciseContract {

    interface ExerciseView extends BaseView<ExercisePresenter> {
        void showQuestion(QuestionResponse questionResponse, int result, String msg);
        /**
         * 展示提交作业结果
         *
         * @param result 状态码
         */
        void showSubmitResult(SubmitResponse submitResponse, int result, String code);

        /**
         * 显示顶/踩或点赞的返回结果
         */
        void showInteractionResult(String id, int result, int what, int state);

        /**
         * Reports the paid-analysis outcome for the given id; on failure the third argument
         * carries the server message.
         */
        void showResult(String id, int result, String code);
        void showQuestions(List<QuestionsResponse.Question> listQuestion, int result, String msg);
        void showMultiQuestions(List<QuestionResponse> questionResponse, int result, String msg);

        /**
         * 设置是否正在加载状态
         *
         * @param loading 是否正在加载，true：正在加载，展示loading界面；false：加载完毕
         */
        void setLoading(boolean loading);
    }

    /**
     * Each load, pay or submit method fires one request and answers through the matching show
     * method on the view.
     */
    interface ExercisePresenter extends BasePresenter {
        void loadQuestion(String id);
        void payForAnalysis(String id);
        void submitAnswers(String id);
        /**
         * 顶/踩
         */
        void loadTop(String id, int type);

        /**
         * 点赞/取消点赞
         */
        void loadInteresting(String id, int type);

        void loadQuestions(String id);
        void loadMultiQuestions(String id);
    }
}
