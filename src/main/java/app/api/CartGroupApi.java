/*
 * Declares Retrofit endpoints for cart price calculation, offline class details and group-buy
 * information. Each method returns an RxJava Observable that issues its HTTP request when
 * subscribed and emits the response converted to the given bean.
 */
package app.api;

import com.melrato.app.bean.cart.ldl.CalCartPriceParams;
import com.melrato.app.bean.cart.ldl.CalCartPriceResponse;
import com.melrato.app.bean.ldl.GroupShareInfoResponse;
import com.melrato.app.bean.offline.GroupInfoResponse;
import com.melrato.app.bean.offline.OfflineClassInfoResponse;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CartGroupApi {

    /**
     * The params object is serialized into the request body by the configured converter.
     */
    @POST("v1/cart/calCartPrice")
    Observable<CalCartPriceResponse> calCartPrice(@Body CalCartPriceParams params);

    @GET("v1/offline/getByClassId")
    Observable<OfflineClassInfoResponse> getOfflineClassInfo(@Query("class_id") String classId);


    /**
     * Looks up by the class_id and goods_type query parameters.
     */
    @GET("v1/marketing/getNotGroupByGroupId")
    Observable<GroupInfoResponse> getNotGroupInfo(@Query("class_id") String classId, @Query("goods_type") int goodsType);

    /**
     * Get group sharing information
     */
    @GET("v1/marketing/getGroupInfoByGroupId")
    Observable<GroupShareInfoResponse> getGroupShareInfo(@Query("group_id") String groupId);
}
