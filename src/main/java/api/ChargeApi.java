/*
 * Retrofit endpoints for proton top-up. A GET reads the gift switch, and a form-encoded POST
 * creates a top-up order from the proton count, the version and the channel.
 */
package api;

import com.melrato.app.bean.charge.ProtonChargeResponse;
import com.melrato.app.bean.live.GiftOpenResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface ChargeApi {
    /**
     * 礼物（质子充值）开关
     */
    @GET("v1/Liveroomgift/getSwitch")
    Observable<GiftOpenResponse> getGiftSwitch();

    /**
     * 生成质子充值订单
     */
    @FormUrlEncoded
    @POST("v1/Protonpay/pay")
    Observable<ProtonChargeResponse> createCharge(@Field("number") int proton, @Field("version") String version, @Field("channel") String channel);
}
