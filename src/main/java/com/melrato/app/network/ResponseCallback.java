package com.melrato.app.network;

import lib.shared.app.net.ApiListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

/**
 * Retrofit callback that passes a successful body to onSuccess and everything else (an HTTP error,
 * an empty body, a failed call) to onFailure. Either override both, or hand in an ApiListener.
 */
public class ResponseCallback<T> implements Callback<T> {

    private ApiListener<T> listener;

    public ResponseCallback() {
    }

    public ResponseCallback(ApiListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(call, response.body());
        } else {
            onFailure(call, new HttpException(response));
        }
    }

    public void onSuccess(Call<T> call, T body) {
        if (listener != null) {
            listener.onResponse(call, body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        if (listener != null) {
            listener.onFailure(call, throwable);
        }
    }
}
