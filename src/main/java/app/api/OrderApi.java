/*
 * Retrofit endpoints that take an order from creation to refund. Orders are created through the
 * form field products_info as a JSON string, through the shopping-cart variant with a source and a
 * coupon, or through an object body in createOrder. The other endpoints pay through charge, check
 * status, list pages, cancel, refund, record an express number and cache offline course-order
 * data. Several methods reuse one path with a different response bean or wrapper, such as
 * queryOrder with queryOrderLegacy and charge with chargeWithResult. Paths appear with both
 * "Charge" and "charge" casing, and the @Body methods rely on the configured converter rather than
 * on form encoding.
 */
package app.api;

import com.melrato.app.bean.charge.ChargeResponse;
import com.melrato.app.bean.order.OrderCreateResponse;
import com.melrato.app.bean.offline.OfflineOrderResponse;
import com.melrato.app.bean.order.OrderCancelResponse;
import com.melrato.app.bean.order.OrderDetailResponse;
import com.melrato.app.bean.order.OrderListResponse;
import com.melrato.app.bean.order.OrderListResponse2;
import com.melrato.app.bean.order.OrderListResponse3;
import com.melrato.app.bean.order.OrderRefundAmountResponse;
import com.melrato.app.bean.order.OrderRefundResponse;

import app.network.response.ApiResponse;
import app.network.response.OfflineCacheResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 订单接口
 * (charge)
 * */

public interface OrderApi {
    /**
     * 分页获取订单
     *
     * @param page  页数
     */
    @FormUrlEncoded
    @POST("v1/Charge/getOrdersPaged")
    Observable<OrderListResponse> getOrdersPaged(
            @Field("page") int page,
            @Field("page_size") int page_size,
            @Field("goods_type") String goods_type,
            @Field("all") String all
    );

    /**
     * Deprecated twin of queryOrder: it uses the same path and check_charged parameter, but the
     * reply is parsed into OrderListResponse instead of OrderListResponse2, so swapping one method
     * for the other changes the model callers read.
     */
    @Deprecated
    @GET("v1/Charge/queryOrder")
    Observable<OrderListResponse> queryOrderLegacy(
            @Query("order_no") String orderNo,
            @Query("check_charged") int check_charged
    );
    /**
     * 获取订单概要
     *
     * @param orderNo 订单号
     */
    @GET("v1/Charge/queryOrderNew")
    Observable<OrderListResponse2> getOrderSummary(
            @Query("order_no") String orderNo
    );

    /**
     * 获取订单详细信息
     *
     * @param orderNo 订单号
     */
    @GET("v1/charge/queryOrderNew")
    Observable<OrderDetailResponse> getOrderDetail(
            @Query("order_no") String orderNo
    );

    /**
     * 确认支付
     *
     * @param channel    支付渠道。wx-微信 alipay-支付宝 cash-现金
     * @param order_no   订单号
     * @param quark 现金时必填，现金支付的货号
     */
    @FormUrlEncoded
    @POST("v1/Charge/charge")
    Observable<ChargeResponse> charge(
            @Field("channel") String channel,
            @Field("order_no") String order_no,
            @Field("quark") String quark
    );

    @FormUrlEncoded
    @POST("v1/Charge/charge")
    Call<ChargeResponse> chargeWithResult(
            @Field("channel") String channel,
            @Field("order_no") String order_no,
            @Field("quark") String quark
    );

    /**
     * 创建订单
     *
     * @param price 价格，元为单位，只支持两位小数
     * @boby products_info 商品信息
     * {
     //商品ID
     "product_id": 0,
     //购物车ID
     "product_cart_id": 1,
     //商品型号ID
     "model_id": 1,
     //数量
     "total": 6,
     //姓名
     "real_name": "",
     //手机
     "phone": "",
     //地址
     "address": "",
     //优惠券id
     "coupon_id": 0,
     },
     */
    @FormUrlEncoded
    @POST("v1/Charge/create")
    Observable<com.melrato.app.bean.order.OrderCreateResponse> createPriceOrder(
            @Field("products_info") String products_info,
            @Field("price") String price
    );

    /**
     * 创建购物车订单
     * @param products_info JSON字符串格式
     */
    @FormUrlEncoded
    @POST("v1/Charge/create")
    Observable<com.melrato.app.bean.order.OrderCreateResponse> createCartOrder(
            @Field("products_info") String products_info
    );

    /**
     * 创建购物车订单
     * @param products_info JSON字符串格式
     * @param from_source 下单入口
     * @param coupon_id 优惠券ID
     */
    @FormUrlEncoded
    @POST("v1/Charge/CreateShoppingCartOrder")
    Observable<com.melrato.app.bean.order.OrderCreateResponse> createShoppingCartOrder(
            @Field("products_info") String products_info,
            @Field("from_source") int from_source,
            @Field("coupon_id") int coupon_id
    );

    /**
     * 检查订单是否可退款
     *
     * @param order_no 订单号
     */
    @GET("v1/Charge/getRefundAmount")
    Observable<OrderRefundAmountResponse> getRefundAmount(
            @Query("order_no") String order_no
    );

    /**
     * 退款
     *
     * @param order_no 订单编号
     */
    @FormUrlEncoded
    @POST("v1/Charge/refund")
    Observable<OrderRefundResponse> refundOrder(
            @Field("order_no") String order_no
    );

    /**
     * 保存快递号码
     */
    @FormUrlEncoded
    @POST("v1/Charge/saveExpressNo")
    Observable<ApiResponse> saveExpressNo(
            @Field("order_no") String order_no,
            @Field("express_no") String express_no
    );
    /**
     * 查询订单支付状态
     * @param orderNo 订单号
     * @param pay_way 支付方式
     */
    @GET("v1/Charge/queryOrder")
    Observable<OrderListResponse2> queryOrder(
            @Query("order_no") String orderNo,
            @Query("check_charged") int pay_way
    );

    /**
     * 获取已支付的订单
     * @param page 页数
     * @param pageSize 一页大小
     * @param state 0: 订单已取消 1: 已支付，未发货 2: 已支付未使用 3: 已发货 4: 订单已完成（售后周期结束） -1: 未支付 5: 订单退款
     */
    @GET("v1/Charge/getPagedOrders")
    Observable<OrderListResponse2> getPagedOrders(
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @Query("state") int state
    );

    /**
     * Uses the lowercase pagedOrders path, not the getPagedOrders path above, with the same page,
     * page_size and state query parameters, but the reply is parsed into OrderListResponse3.
     */
    @GET("v1/charge/pagedOrders")
    Observable<OrderListResponse3> listPagedOrders(
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @Query("state") int state
    );

    /**
     *创建订单
     */
    @POST("v1/charge/create")
    Observable<OrderCreateResponse> createOrder(@Body Object object);

    /**
     * 取消订单
     * @param order_no 订单编号
     */
    @FormUrlEncoded
    @POST("v1/Charge/cancel")
    Observable<OrderCancelResponse> cancelOrder(
            @Field("order_no") String order_no
    );

    /**
     * Posts the DataBean itself as the body, serialized by the Retrofit converter rather than
     * form-encoded. getCacheOfflineOrder returns the enclosing OfflineOrderResponse type, so both
     * methods share one payload shape.
     */
    @POST("v1/charge/cacheOfflineOrder")
    Observable<OfflineCacheResponse> cacheOfflineOrder(
            @Body OfflineOrderResponse.DataBean body
    );

    /**
     * 获取课程下订单时缓存的信息
    */
    @GET("v1/charge/getCacheOfflineOrder")
    Observable<OfflineOrderResponse> getCacheOfflineOrder(@Query("class_id") String class_id);
}
