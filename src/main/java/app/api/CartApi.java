/*
 * Declares the Retrofit service for the shopping cart, with each call returned as an RxJava
 * Observable. It fetches the cart, optionally filtered by goods type, adds and deletes goods,
 * counts the items in the cart, prices a selection and reads a cart switch. Goods are passed as
 * one goodsIds string field, not as a list.
 */
package app.api;

import com.melrato.app.bean.cart.CalCartPriceResponse;
import com.melrato.app.bean.cart.CartCountResponse;
import com.melrato.app.bean.cart.CartResponse;
import com.melrato.app.bean.cart.CartSwitchResponse;

import app.network.response.ApiResponse;

import rx.Observable;

public interface CartApi {
    @retrofit2.http.GET("v1/Cart/Get")
    Observable<CartResponse> getCart();

    /**
     * Same cart fetch as getCart but with a goods_type query parameter.
     */
    @retrofit2.http.GET("v1/cart/get")
    Observable<CartResponse> getCartByType(@retrofit2.http.Query("goods_type") int goodsType);

    /**
     * Form-encoded add; goodsIds is sent as one string exactly as the caller built it.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/cart/add")
    Observable<ApiResponse> addCartGoodsIds(@retrofit2.http.Field("goodsIds") String goodsIds);

    /**
     * Not form-encoded: the body object is serialised by the converter configured on the Retrofit
     * instance.
     */
    @retrofit2.http.POST("v1/cart/add")
    Observable<ApiResponse> addCartItem(@retrofit2.http.Body Object cartAddRequest);

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Cart/Del")
    Observable<ApiResponse> deleteCart(@retrofit2.http.Field("goodsIds") String goodsIds);

    /**
     * Add that also sends is_push_live, created_way and from_subclass_id alongside the ids.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Cart/Add")
    Observable<ApiResponse> addGoodsToCart(@retrofit2.http.Field("goodsIds") String goodsIds,
                                           @retrofit2.http.Field("is_push_live") int isPushLive,
                                           @retrofit2.http.Field("created_way") int type,
                                           @retrofit2.http.Field("from_subclass_id") String subclassId);

    @retrofit2.http.GET("v1/Cart/getCartCount")
    Observable<CartCountResponse> getCartCount();

    /**
     * The selection to price goes as the goods_info query parameter in a single string.
     */
    @retrofit2.http.GET("v1/Cart/calCartPrice")
    Observable<CalCartPriceResponse> calCartPrice(@retrofit2.http.Query("goods_info") String goodsInfoId);

    @retrofit2.http.GET("v1/Cart/getSwitch")
    Observable<CartSwitchResponse> getCartSwitch();

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/cart/add")
    Observable<ApiResponse> addToCart(@retrofit2.http.Field("goodsIds") String goodsIds);
}
