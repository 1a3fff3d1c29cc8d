/*
 * Requests the current subject's learning-map path and reports it through the EventBus code
 * EC_10003. requestLearnMap builds the call from ApiClient's Retrofit and applies the shared
 * schedulers. When notifyEvent is true, it posts either the response or a Throwable under the same
 * event code, so subscribers branch on the data type.
 */
package com.melrato.app.helper;

import android.content.Context;

import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.learnmap.LearnMapResponse;

import org.greenrobot.eventbus.EventBus;

import app.api.LearnMapApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;

import rx.Subscriber;

/**
 * 学习图谱：拉取当前学科的学习目标路径，结果以 EventBus 事件 10003 发出
 */
public class LearnMapHelper {

    private static final LearnMapHelper INSTANCE = new LearnMapHelper();

    public static LearnMapHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 成功时事件数据为 LearnMapResponse；失败时为 Throwable，未选目标（result -1）时消息为 "code=-1"
     *
     * @param notifyEvent 是否发送 EventBus 事件 10003
     */
    public void requestLearnMap(Context context, final boolean notifyEvent) {
        // A null context stops here before any request is made; the context is otherwise unused.
        if (context == null) {
            return;
        }
        ApiClient.getRetrofit().create(LearnMapApi.class).getLearnMap()
                .compose(RxSchedulers.<LearnMapResponse>applySchedulers())
                .subscribe(new Subscriber<LearnMapResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors post the raw Throwable.
                        if (notifyEvent) {
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10003, e));
                        }
                    }

                    @Override
                    public void onNext(LearnMapResponse response) {
                        // With notifyEvent false, the call still runs but its result is dropped.
                        if (!notifyEvent) {
                            return;
                        }
                        if (response != null && response.getResult() == 1) {
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10003, response));
                        } else {
                            // A null response gives "code=-1", and a result of, say, 0 gives
                            // "code=0".
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10003, new Throwable("code=" + (response == null ? -1 : response.getResult()))));
                        }
                    }
                });
    }
}
