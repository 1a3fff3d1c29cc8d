/*
 * Bridges an RxJava 1 Subscriber to an ErrorHandler: each emitted value goes to handleResult, each
 * error is printed and then passed to handleError, and completion does nothing.
 */
package com.melrato.app.api.rxjava;

import android.content.Context;

import app.net.error.ErrorHandler;

import rx.Subscriber;

public abstract class ZXSubscriber<T> extends Subscriber<T> {

    private Context context;

    /**
     * Each subscriber instance creates its own handler.
     */
    public ErrorHandler<T> callback = new ErrorHandler<>();

    @Deprecated
    public ZXSubscriber(Context context) {
    }

    public ZXSubscriber() {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        callback.handleError(e);
    }

    @Override
    public void onNext(T t) {
        callback.handleResult(t);
    }
}
