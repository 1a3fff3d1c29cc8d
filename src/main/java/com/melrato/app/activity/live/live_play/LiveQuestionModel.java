/*
 * Holds the observable state of a live room's question flow: the current question, the result of
 * the user's answer and a pushed message. loadCurrentQuestion sends the server's current question
 * into exactly one of two LiveData values, so observers see either a question to answer or the
 * result of an earlier answer. submitAnswer publishes the server's verdict into the same result
 * LiveData, and loadQuestionStats only reports a view. Every write uses setValue, which LiveData
 * allows only on the main thread, so the network callbacks depend on RxSchedulers.applySchedulers
 * for their delivery thread.
 */
package com.melrato.app.activity.live.live_play;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.im.MessageType23Data;
import com.melrato.app.bean.ldl.liveroom.LiveCurrentQuestionResponse;
import com.melrato.app.bean.ldl.liveroom.LiveQuestion;
import com.melrato.app.bean.ldl.liveroom.LiveSubmitQuestionResponse;

import app.api.LiveQuestionApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.OfflineCacheResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveQuestionModel extends AndroidViewModel {
    /**
     * Written when the room's question has not been answered yet, or from outside through
     * setQuestionData.
     */
    public MutableLiveData<LiveQuestion> questionData = new MutableLiveData<>(); //当前问题
    /**
     * Fed from two places: the already-answered state found by loadCurrentQuestion and the
     * response of submitAnswer, so one observer covers both cases.
     */
    public MutableLiveData<LiveSubmitQuestionResponse.Data> submitResultData = new MutableLiveData<>(); //提交结果
    /**
     * Filled only through setMessageData; no request in this class writes it.
     */
    public MutableLiveData<MessageType23Data> messageData = new MutableLiveData<>(); //推送问题

    public LiveQuestionModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<LiveSubmitQuestionResponse.Data> getSubmitResult() {
        return submitResultData;
    }

    public MutableLiveData<MessageType23Data> getMessageData() {
        return messageData;
    }

    /**
     * setValue must be called on the main thread; observers get the new value right away if they
     * are active.
     */
    public void setMessageData(MessageType23Data data) {
        messageData.setValue(data);
    }

    public void setQuestionData(LiveQuestion questionData) {
        this.questionData.setValue(questionData);
    }

    public MutableLiveData<LiveQuestion> getQuestionData() {
        return questionData;
    }

    //请求当前直播间的问题
    public void loadCurrentQuestion(int chatroom_id) {
        ApiClient.getPassportRetrofit().create(LiveQuestionApi.class)
                .getCurrentQuestion(chatroom_id).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveCurrentQuestionResponse>() {
                    @Override
                    public void onNext(LiveCurrentQuestionResponse liveCurrentQuestionResponse) {
                        super.onNext(liveCurrentQuestionResponse);
                        // All three checks must pass to count as answered; if data itself is null
                        // the else branch publishes null to questionData, which clears any
                        // question observers were showing.
                        if (liveCurrentQuestionResponse.data != null && liveCurrentQuestionResponse.data.user_answer != null &&  liveCurrentQuestionResponse.data.user_answer.answered) {
                            //已提交答案
                            LiveSubmitQuestionResponse.Data result = new LiveSubmitQuestionResponse.Data();
                            result.setIs_right(liveCurrentQuestionResponse.data.user_answer.is_right);
                            result.setAnswer(liveCurrentQuestionResponse.data.user_answer.answer);
                            result.setRight_answer(liveCurrentQuestionResponse.data.user_answer.right_answer);
                            submitResultData.setValue(result); //提交结果
                        } else {
                            questionData.setValue(liveCurrentQuestionResponse.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go only to the ZXSubscriber base, and neither LiveData changes,
                        // so observers keep their previous values.
                        super.onError(e);
                    }
                });
    }

    public void loadQuestionStats(@NonNull int questionId) {
        // Tells the server the user has seen questionId; success and failure both leave all
        // LiveData untouched.
        ApiClient.getPassportRetrofit().create(LiveQuestionApi.class).userSeeQuestion(questionId).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<OfflineCacheResponse>() { //不关心返回
                    @Override
                    public void onNext(OfflineCacheResponse offlineCacheResponse) {
                        super.onNext(offlineCacheResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    //提交答案
    public void submitAnswer(@NonNull int qType, @NonNull int questionId, @NonNull List<String> answers) {
        // Request body keys: type, question_id and answer; the answers list is put as one value,
        // so a multi-choice answer travels as a single list.
        Map<String, Object> map = new HashMap<>();
        map.put("type", qType);
        map.put("question_id", questionId);
        map.put("answer", answers);

        ApiClient.getPassportRetrofit().create(LiveQuestionApi.class).submitAnswer(map).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveSubmitQuestionResponse>() {
                    @Override
                    public void onNext(LiveSubmitQuestionResponse liveSubmitQuestionResponse) {
                        super.onNext(liveSubmitQuestionResponse);
                        // Code 1 means success; any other code shows the server message as a toast
                        // and leaves submitResultData unchanged.
                        if(liveSubmitQuestionResponse.getCode() == 1) {
                            submitResultData.setValue(liveSubmitQuestionResponse.data); //提交结果
                        } else {
                            App.getInstance().showToast(liveSubmitQuestionResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

}
