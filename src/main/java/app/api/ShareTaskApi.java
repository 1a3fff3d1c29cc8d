/*
 * Declares Retrofit calls that read share information and claim the share award for a video or a
 * live subclass, where the id goes into the URL path.
 */
package app.api;

import com.melrato.app.bean.AwardResponse;

import rx.Observable;

public interface ShareTaskApi {
    @retrofit2.http.GET("v1/Task/shareInfo")
    Observable<AwardResponse> getShareInfo();


    @retrofit2.http.GET("v1/Task/shareVideo/{id}")
    Observable<AwardResponse> getShareVideoAward(@retrofit2.http.Path("id") String courseId);


    @retrofit2.http.GET("v1/Task/shareLive/{subclass_id}")
    Observable<AwardResponse> getShareLiveAward(@retrofit2.http.Path("subclass_id") String subclassId);
}
