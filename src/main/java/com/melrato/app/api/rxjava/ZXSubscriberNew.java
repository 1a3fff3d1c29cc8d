/*
 * Base RxJava 1 subscriber whose subclasses supply onSuccess and consumeError. Errors reach the
 * shared ErrorHandler only when consumeError declines them, and non-null values go to the handler
 * and then to onSuccess.
 */
package com.melrato.app.api.rxjava;

import android.content.Context;

import app.net.error.ErrorHandler;

import rx.Subscriber;

public abstract class ZXSubscriberNew<T> extends Subscriber<T> {

    @Deprecated
    public Context context;

    public ErrorHandler<T> callback = new ErrorHandler<>();

    public ZXSubscriberNew(Context context) {
    }

    @Override
    public void onCompleted() {
    }


    public void handleError(Throwable e) {
        callback.handleError(e);
    }

    public abstract void onSuccess(T t);


    public abstract boolean consumeError(Throwable e);

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // consumeError returning true means the subclass has handled the error, so the handler is
        // skipped.
        if (!consumeError(e)) {
            handleError(e);
        }
    }

    @Override
    public void onNext(T t) {
        // A null value is turned into a Throwable for consumeError, whose return value is not
        // checked, so neither the handler nor onSuccess runs.
        if (t == null) {
            consumeError(new Throwable("返回结果为空"));
            return;
        }
        // The handler sees the result before onSuccess.
        callback.handleResult(t);
        onSuccess(t);

    }
}
