package app.api;

import com.melrato.app.bean.vip_card.VipCardBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 会员卡接口
 * (vipcard)
 * */
public interface VipCardApi {
    /**
     * 分页获取已领取的会员卡
     *
     * @param page    页数
     * @param vip_type 会员卡类型
     */
    @GET("v3/vipcard/myVipCards")
    Observable<VipCardBean> getMyVipCards(
            @Query("page") int page,
            @Query("page_size") int page_size,
            @Query("vip_type") int vip_type
    );
}
