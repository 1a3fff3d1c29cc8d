package app.api;

import com.melrato.app.bean.cart.CalCartPriceResponse;
import com.melrato.app.bean.cart.CartCountResponse;
import com.melrato.app.bean.cart.CartResponse;
import com.melrato.app.bean.cart.CartSwitchResponse;

import app.client.core.network.response.ApiResponse;

import rx.Observable;

public interface CartApi {
    @u.r.f_2("v1/Cart/Get")
    Observable<CartResponse> getCart();

    @u.r.f_2("v1/cart/get")
    Observable<CartResponse> getCartByType(@u.r.t_2("goods_type") int goodsType);

    @u.r.e_2
    @u.r.o_2("v1/cart/add")
    Observable<ApiResponse> addCartGoodsIds(@u.r.c_2("goodsIds") String goodsIds);

    @u.r.o_2("v1/cart/add")
    Observable<ApiResponse> addCartItem(@u.r.a_2 Object cartAddRequest);

    @u.r.e_2
    @u.r.o_2("v1/Cart/Del")
    Observable<ApiResponse> deleteCart(@u.r.c_2("goodsIds") String goodsIds);

    @u.r.e_2
    @u.r.o_2("v1/Cart/Add")
    Observable<ApiResponse> addGoodsToCart(@u.r.c_2("goodsIds") String goodsIds,
                                           @u.r.c_2("is_push_live") int isPushLive,
                                           @u.r.c_2("created_way") int type,
                                           @u.r.c_2("from_subclass_id") String subclassId);

    @u.r.f_2("v1/Cart/getCartCount")
    Observable<CartCountResponse> getCartCount();

    @u.r.f_2("v1/Cart/calCartPrice")
    Observable<CalCartPriceResponse> calCartPrice(@u.r.t_2("goods_info") String goodsInfoId);

    @u.r.f_2("v1/Cart/getSwitch")
    Observable<CartSwitchResponse> getCartSwitch();
}
