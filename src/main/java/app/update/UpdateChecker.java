/*
 * Fetches the app version info from the API's v1/android/version endpoint and delivers it as one
 * RxJava UpdateBean. requestUpdate wraps an OkHttp call in a cold Observable, so each subscription
 * sends a fresh request. checkUpdate subscribes the caller's Subscriber and moves results to the
 * main thread, because OkHttp's callbacks run on its own threads.
 */
package app.update;

import android.text.TextUtils;

import com.melrato.app.bean.update.UpdateBean;

import app.network.ApiClient;
import app.network.ServerConfig;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.AsyncEmitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UpdateChecker {
    public static void checkUpdate(Subscriber<UpdateBean> subscriber) {
        // The emitter body only builds and enqueues the call, which does not block, so it can run
        // on the main thread; observeOn is what brings the callback results back to it.
        requestUpdate().subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static Observable<UpdateBean> requestUpdate() {
        return Observable.fromEmitter(new Action1<AsyncEmitter<UpdateBean>>() {
            @Override
            public void call(final AsyncEmitter<UpdateBean> emitter) {
                Request request = new Request.Builder()
                        .url(ServerConfig.getApiUrl() + "v1/android/version")
                        .addHeader("Referer", "https://www.study-portal.example/")
                        .build();
                // Derived from the shared ApiClient client, so it keeps that client's settings but
                // uses 5-second connect, read and write timeouts for this check.
                OkHttpClient.Builder okHttpBuilder = ApiClient.getOkHttpClient().newBuilder();
                OkHttpClient okHttpClient = okHttpBuilder
                        .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时
                        .readTimeout(5, TimeUnit.SECONDS)//设置读取超时
                        .writeTimeout(5, TimeUnit.SECONDS)//设置写入超时
                        .build();
                okHttpClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                emitter.onError(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A successful response whose body is non-empty and parses yields
                                // one onNext and then onCompleted; the other handled paths end in
                                // onError.
                                if (response != null && response.isSuccessful()) {
                                    // string() reads the whole body and closes it, so only the
                                    // failure branch below needs an explicit close.
                                    String str = response.body().string();
                                    if (TextUtils.isEmpty(str)) {
                                        emitter.onError(new Throwable("Response is empty or response code is error! " + (response != null ? "  code=" + response.code() : "")));
                                    } else {
                                        UpdateBean updateResponse;
                                        try {
                                            updateResponse = new Gson().fromJson(str, UpdateBean.class);
                                        } catch (JsonParseException e) {
                                            emitter.onError(e);
                                            // The return keeps onNext and onCompleted from
                                            // following an error.
                                            return;
                                        }
                                        emitter.onNext(updateResponse);
                                        emitter.onCompleted();
                                    }
                                } else {
                                    if (response != null && response.body() != null) {
                                        response.body().close();
                                    }
                                    emitter.onError(new Throwable("Response is empty or response code is error! " + (response != null ? "  code=" + response.code() : "")));
                                }
                            }
                        });
            }
        }, AsyncEmitter.BackpressureMode.BUFFER);
    }
}
