/*
 * Bridges a Retrofit Callback to a ResponseCallback, sorting each reply into success, login
 * expiry, non-success status or transport failure.
 */
package app.network;

import android.util.Log;

import com.melrato.app.network.LoginTimeoutException;

import app.network.response.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginAwareCallback<T> implements Callback<T> {

    public ResponseCallback<T> delegate;

    public LoginAwareCallback(ResponseCallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Success needs a 2xx status, no error body and a non-null body; anything else, such as a
        // 404 or an empty 204, goes to onProgress with the HTTP status code as total.
        if (response.isSuccessful() && response.errorBody() == null && response.body() != null) {
            if (response.body() instanceof ApiResponse) {
                ApiResponse apiResponse = (ApiResponse) response.body();
                // An ApiResponse with result -1 and message NotLogin becomes a
                // LoginTimeoutException failure instead of a success.
                if (apiResponse.getResult() == -1 && apiResponse.getMsg().equals("NotLogin")) {
                    delegate.onFailure(call, new LoginTimeoutException("登录过期，需重新登录"));
                    return;
                }
            }
            delegate.onSuccess(call, response.body());
        } else {
            delegate.onProgress(call, response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        throwable.printStackTrace();
        // Log.e is skipped when the message is null.
        if (throwable.getMessage() != null) {
            Log.e("RetrofitCallBack", throwable.getMessage());
        }
        delegate.onFailure(call, throwable);
    }

}
