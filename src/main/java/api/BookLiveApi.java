package api;

import com.melrato.app.bean.class_label.LiveClassLabelResponse;
import com.melrato.app.network.bean.BaseResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface BookLiveApi {
    /**
     * 预约讲座（免验证码）
     * @param productIds 子课程 id 的 json 数组，如 [101,102]
     * @param track      utm 参数的 json 对象
     */
    @GET("v1/Live/booking")
    Observable<BaseResponse> bookLive(@Query("product_id") String productIds, @Query("mobile") String mobile,
                                      @Query("nocode") int nocode, @Query("type") int type, @Query("track") String track);

    /**
     * 直播课筛选标签
     */
    @GET("v2/Labels/getLiveLabel")
    Observable<LiveClassLabelResponse> toObservable();
}
