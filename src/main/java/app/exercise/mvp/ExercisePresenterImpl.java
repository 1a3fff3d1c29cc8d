/*
 * Runs the exercise screen's network calls. Each method sends one QuestionApi request, passes it
 * through the view's bindLifecycle transformer and then RxSchedulers.applySchedulers, and maps the
 * reply onto one show call with 1 for success or -1 for failure. The view supplies the lifecycle
 * transformer and is also the only receiver of results. Only loadQuestion and loadMultiQuestions
 * touch the loading state: they turn it on before the request and off on either a reply or an
 * error. Some replies are judged by getResult and others by getCode, so the success test differs
 * per method.
 */
package app.exercise.mvp;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.course.InterestingResponse;
import com.melrato.app.bean.course.TopResponse;
import com.melrato.app.bean.exercise.MultiQuestionsResponse;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;
import com.melrato.app.bean.exercise.SubmitResponse;

import app.api.QuestionApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;

import java.util.List;

public class ExercisePresenterImpl implements ExerciseContract.ExercisePresenter {

    /**
     * Receives every result; it is set once in the constructor and declared non-null.
     */
    public final ExerciseContract.ExerciseView view;
    public final QuestionApi service;
    public Context context;

    /**
     * Creates the QuestionApi proxy from ApiClient's cached Retrofit, so the presenter keeps
     * whatever base URL that instance held at construction.
     */
    public ExercisePresenterImpl(Context context,@NonNull ExerciseContract.ExerciseView view) {
        this.context = context;
        this.view = view;
        service = ApiClient.getRetrofit().create(QuestionApi.class);
    }

    /**
     * Nothing to prepare; requests start only through the load, pay and submit methods.
     */
    @Override
    public void start() {

    }

    @Override
    public void loadQuestion(final String id) {
        view.setLoading(true);
        // Unlike payForAnalysis, the id is not echoed back to the view.
        service.getQuestion(id)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuestionResponse>(context) {
                    @Override
                    public void onNext(QuestionResponse questionResponse) {
                        super.onNext(questionResponse);
                        // Any result other than -1 counts as success, so 0 or 1 both show the
                        // question; -1 passes a null question together with the server message.
                        if (questionResponse.getResult() != -1) {
                            view.showQuestion(questionResponse, 1, null);
                        } else {
                            view.showQuestion(null, -1, questionResponse.getMsg());
                        }
                        // Loading is cleared only after the view has been handed the question.
                        view.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On error the view gets no showQuestion call; only the loading flag is
                        // cleared.
                        view.setLoading(false);
                    }
                });
    }


    @Override
    public void payForAnalysis(final String id) {
        // Shows no loading state; the id is echoed back so the view knows which item the payment
        // was for.
        service.payForResult(id)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>(context) {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        if (apiResponse.getResult() != -1) {
                            view.showResult(id, 1, null);
                        } else {
                            view.showResult(id, -1, apiResponse.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors produce no showResult call.
                        super.onError(throwable);
                    }
                });
    }

    @Override
    public void submitAnswers(final String id) {
        service.submit(id)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<SubmitResponse>(context) {
                    @Override
                    public void onNext(SubmitResponse submitResponse) {
                        super.onNext(submitResponse);
                        // Success here is getCode() == 1, not getResult; on failure the response
                        // object is still passed along with its message.
                        if (submitResponse.getCode() == 1) {
                            view.showSubmitResult(submitResponse, 1, null);
                        } else {
                            view.showSubmitResult(submitResponse, -1, submitResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    @Override
    public void loadInteresting(final String id, int type) {
        // The type is forwarded to the server unchanged.
        service.interesting(id, type)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<InterestingResponse>(context) {
                    @Override
                    public void onNext(InterestingResponse interestingResponse) {
                        super.onNext(interestingResponse);
                        if (interestingResponse.getResult() == 1) {
                            // The what value 101 tags this as a loadInteresting reply, as opposed
                            // to 100 from loadTop; state carries the response's interesting field,
                            // or 0 on failure.
                            view.showInteractionResult(id, 1, 101, interestingResponse.interesting);
                        } else {
                            view.showInteractionResult(id, -1, 101, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    @Override
    public void loadTop(final String id, int type) {
        service.setTop(id, type)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<TopResponse>(context) {
                               @Override
                               public void onNext(TopResponse topResponse) {
                                   super.onNext(topResponse);
                                   if (topResponse.getResult() == 1) {
                                       // 100 tags a loadTop reply; state is the response's top
                                       // field, or 0 when the result is not 1.
                                       view.showInteractionResult(id, 1, 100, topResponse.top);
                                   } else {
                                       view.showInteractionResult(id, -1, 100, 0);
                                   }
                               }

                               @Override
                               public void onError(Throwable throwable) {
                                   super.onError(throwable);
                               }
                           }
                );
    }

    @Override
    public void loadQuestions(String id) {
        // Runs without touching the loading flag.
        service.getQuestionList(id)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuestionsResponse>(context) {
                    @Override
                    public void onNext(QuestionsResponse questionsResponse) {
                        super.onNext(questionsResponse);
                        // Only code 1 is success; any other code shows a null list with the server
                        // message.
                        if (questionsResponse.getCode() == 1) {
                            view.showQuestions(questionsResponse.getQuestions(), 1, null);
                        } else {
                            view.showQuestions((List) null, -1, questionsResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

    @Override
    public void loadMultiQuestions(String id) {
        view.setLoading(true);
        // The two trailing arguments are sent as null.
        service.getMultiQuestions(id,null,null)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<MultiQuestionsResponse>(context) {
                    @Override
                    public void onNext(MultiQuestionsResponse response) {
                        super.onNext(response);
                        // Unlike loadQuestion, loading is cleared before the view is handed the
                        // questions, so showMultiQuestions runs with loading already off.
                        view.setLoading(false);
                        if (response.getCode() == 1) {
                            view.showMultiQuestions(response.getQuestions(), 1, null);
                        } else {
                            view.showMultiQuestions(null, -1, response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Errors end loading but produce no showMultiQuestions call.
                        view.setLoading(false);
                    }
                });
    }
}
