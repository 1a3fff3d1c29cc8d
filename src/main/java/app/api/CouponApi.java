package app.api;

import com.melrato.app.bean.coupon.CouponHistoryResponse;
import com.melrato.app.bean.coupon.CouponListResponse;

import app.network.response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 优惠券，学习券相关接口
 * (coupon)
 */
public interface CouponApi {
    /**
     * 获取用户领取的优惠券历史
     */
    @GET("v1/Coupon/getUserCoupons")
    Observable<CouponHistoryResponse> getUserCoupons();


    /**
     * 获取符合条件的优惠券
     *
     * @param code      需要抵用优惠券的商品CODE,必须
     * @param encrypted id是否加密，1-加密 0-不加密
     */
    @GET("v1/Coupon/getCouponForItems")
    Observable<CouponListResponse> getCouponsForItems(
            @Query("code") String code,
            @Query("encrypted") int encrypted
    );


    /**
     * 使用优惠券
     *
     * @param code 需要抵用优惠券的商品CODE,必须
     * @param id   优惠券ID,必须
     * @param encrypted id是否加密，1-加密 0-不加密
     */
    @FormUrlEncoded
    @POST("v1/Coupon/useCoupon")
    Observable<ApiResponse> useCoupon(
            @Field("code") String code,
            @Field("id") String id,
            @Field("encrypted") int encrypted
    );
}
