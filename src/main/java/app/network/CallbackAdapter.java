/*
 * Gives every ResponseCallback method an empty body, so subclasses override only the callbacks
 * they need.
 */
package app.network;

import retrofit2.Call;

public abstract class CallbackAdapter<T> implements ResponseCallback<T> {
    @Override
    public void onProgress(Call<T> call, int total) {

    }

    @Override
    public void onSuccess(Call<T> call, T responseBody) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {

    }
}
