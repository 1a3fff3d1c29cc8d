/*
 * Declares Retrofit GETs for a class-center ad by integer type, returned as RxJava Observables.
 */
package app.api;

import com.melrato.app.bean.class_center.AdResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AdApi {
    /**
     * 获取广告
     * @param type 广告类型
     * (classcenter)
     */
    @GET("v1/Classcenter/getSingleAd")
    Observable<AdResponse> getSingleAd(@Query("type") int type);

    /**
     * Same path and type query as getSingleAd, so both methods send identical requests.
     */
    @GET("v1/Classcenter/getSingleAd")
    Observable<AdResponse> getAd(@Query("type") int type);
}
