/*
 * Three outcomes a request reports: HTTP status code, parsed body, or failure.
 */
package app.network;

import retrofit2.Call;

public interface ResponseCallback<T> {
    void onProgress(Call<T> call, int total);
    void onSuccess(Call<T> call, T responseBody);
    void onFailure(Call<T> call, Throwable throwable);
}
