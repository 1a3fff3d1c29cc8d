/*
 * Wraps a ResponseCallback as a Retrofit callback. A reply whose body is an ApiResponse with
 * result -1 and message "NotLogin" reaches the callback's onFailure as a LoginTimeoutException;
 * every other reply and every failed call passes through unchanged.
 */
package com.melrato.app.network;

import app.network.response.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a call's result to a ResponseCallback, turning a "NotLogin" reply into a
 * LoginTimeoutException as LoginAwareCallback does.
 */
public class CallbackSubscriber<T> implements Callback<T> {

    private final ResponseCallback<T> callback;

    public CallbackSubscriber(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // Both result and message must match; a null body or a non-ApiResponse body goes on to
        // onResponse.
        if (body instanceof ApiResponse && ((ApiResponse) body).getResult() == -1 && "NotLogin".equals(((ApiResponse) body).getMsg())) {
            callback.onFailure(call, new LoginTimeoutException("登录过期，需重新登录"));
            return;
        }
        callback.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        callback.onFailure(call, throwable);
    }
}
