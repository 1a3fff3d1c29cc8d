package app.api;

import com.melrato.app.bean.oss.StsResponse;

import rx.Observable;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Same endpoint twice: Observable for Rx callers, Call for synchronous execute().
 */
public interface OssApi {
    /**
     * Get OSS STS token
     */
    @GET("v1/Oss/getSts")
    Observable<StsResponse> getSts();
    /**
     * Get OSS STS token as a call
     */
    @GET("v1/Oss/getSts")
    Call<StsResponse> getStsCall();

}
