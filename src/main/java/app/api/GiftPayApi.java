/*
 * Declares Retrofit endpoints for the in-room gift catalogue, gift sending, switches and rankings,
 * and for proton recharge orders, payment history and user assets. Each method returns an
 * Observable that issues its request on subscription. Form-annotated methods send their fields as
 * a url-encoded body, and Retrofit leaves out null field values.
 */
package app.api;

import com.melrato.app.bean.charge.ProtonChargeResponse;
import com.melrato.app.bean.live.GiftOpenResponse;
import com.melrato.app.bean.live.GiftRankingResponse;
import com.melrato.app.bean.live.GiftResponse;
import com.melrato.app.bean.live.GiftStaticResponse;
import com.melrato.app.bean.proton.HistoryResponse;
import com.melrato.app.bean.proton.MyPropertyBean;

import app.network.response.ApiResponse;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Three methods post to v1/Protonpay/pay. pay and createCharge send the same int number, version
 * and channel and parse a ProtonChargeResponse. payWithOpenId sends number as a string, adds
 * open_id and parses only the generic ApiResponse. getGiftSwitch and getRoomGiftSwitch also share
 * an endpoint, and the latter adds room_id. Page numbers and sizes in getMyProperty and
 * getPayHistory are strings.
 */
public interface GiftPayApi {
    /**
     * Get all gifts
     *
     */
    @GET("v1/Liveroomgift/gifts")
    Observable<GiftResponse> getGifts();

    /**
     * 创建充值订单
     *
     */
    @FormUrlEncoded
    @POST("v1/Protonpay/pay")
    Observable<ProtonChargeResponse> pay(@Field("number") int proton, @Field("version") String version, @Field("channel") String channel);

    /**
     * cancel payment
     *
     * @param orderNo order number
     */
    @FormUrlEncoded
    @POST("v1/Protonpay/cancel")
    Observable<ApiResponse> cancelPay(@Field("order_no") String orderNo);

    /**
     * my property
     *
     * @param pageIndex My Asset Page Num
     */
    @GET("v3/userProperty/myProperty")
    Observable<MyPropertyBean> getMyProperty(@Query("page") String pageIndex, @Query("page_size") String pageSize);

    /**
     * send gift
     */
    @FormUrlEncoded
    @POST("v1/Liveroomgift/send")
    Observable<ApiResponse> sendGift(@Field("room_id") String roomId, @Field("code") String giftCode, @Field("num") String giftCount);

    /**
     * create charge order with open id
     */
    @FormUrlEncoded
    @POST("v1/Protonpay/pay")
    Observable<ApiResponse> payWithOpenId(@Field("number") String proton, @Field("version") String version,
                                          @Field("channel") String channel, @Field("open_id") String openId);

    /**
     * gift switch
     */
    @GET("v1/Liveroomgift/getSwitch")
    Observable<GiftOpenResponse> getGiftSwitch();

    /**
     * room gift switch
     *
     * @param subclassId subclass id
     */
    @GET("v1/Liveroomgift/getSwitch")
    Observable<GiftOpenResponse> getRoomGiftSwitch(@Query("room_id") String subclassId);

    /**
     * pay history
     *
     * @param pageIndex page num
     */
    @GET("v1/Protonpay/history")
    Observable<HistoryResponse> getPayHistory(@Query("page") String pageIndex, @Query("page_size") String pageSize);

    /**
     * get room gifts
     *
     * @param subclassId subclass id
     */
    @GET("v1/Liveroomgift/roomGift")
    Observable<GiftStaticResponse> getRoomGift(@Query("room_id") String subclassId);

    /**
     * get room gift ranking list
     *
     * @param subclassId subclass id
     */
    @GET("v1/Liveroomgift/roomRanking")
    Observable<GiftRankingResponse> getRoomRanking(@Query("room_id") String subclassId);

    /**
     * Sends the same request as pay: for example, createCharge(100, v, c) and pay(100, v, c) both
     * post number=100 with the same version and channel.
     */
    @FormUrlEncoded
    @POST("v1/Protonpay/pay")
    Observable<ProtonChargeResponse> createCharge(@Field("number") int proton, @Field("version") String version, @Field("channel") String channel);

    /**
     * Uses the same endpoint and room_id query as getRoomGift and returns the same
     * GiftStaticResponse type.
     */
    @GET("v1/Liveroomgift/roomGift")
    Observable<GiftStaticResponse> getRoomGiftStatistics(@Query("room_id") String subclassId);
}
