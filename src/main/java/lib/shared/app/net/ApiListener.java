package lib.shared.app.net;

import retrofit2.Call;

/**
 * Result of one Retrofit call: the parsed body of a successful reply, or the failure.
 */
public interface ApiListener<T> {
    void onResponse(Call<T> call, T response);

    void onFailure(Call<T> call, Throwable throwable);
}
