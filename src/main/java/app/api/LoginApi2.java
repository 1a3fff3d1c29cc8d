/*
 * Declares Retrofit calls for account access: password login, a mobile verification request for a
 * given action, registration, password reset and logout. Form methods send url-encoded fields, and
 * each Observable issues its request when subscribed.
 */
package app.api;

import com.melrato.app.bean.user.LoginResponse;

import app.network.response.ApiResponse;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * logout emits the response as a String rather than a bean, so any parsing is left to the caller.
 * The other methods parse into LoginResponse or the generic ApiResponse. register sends nick_name
 * and role alongside the mobile code and password, all as strings.
 */
public interface LoginApi2 {

    /**
     * login with mobile and password
     */
    @Deprecated
    @FormUrlEncoded
    @POST("v1/Login/login")
    Observable<LoginResponse> login(@Field("mobile") String mobile, @Field("password") String password);

    /**
     * verify mobile code
     *
     * @param mobile phone number
     * @param action actions
     */
    @FormUrlEncoded
    @POST("v1/Register/verify")
    Observable<ApiResponse> verifyMobile(@Field("mobile") String mobile, @Field("action") String action);

    /**
     * logout api
     */
    @GET("v1/Logout/logout")
    Observable<String> logout();
    
    /**
     * 注册
     *
     * @param nickName 昵称
     * @param role     角色
     */
    @FormUrlEncoded
    @POST("v1/Register/register")
    Observable<ApiResponse> register(@Field("mobile") String mobile, @Field("mobile_code") String mobileCode, @Field("password") String password, @Field(value = "nick_name") String nickName, @Field(value = "role") String role);

    /**
     *  reset password
     */
    @FormUrlEncoded
    @POST("v1/Register/resetPassword")
    Observable<ApiResponse> resetPassword(@Field("mobile") String mobile, @Field("mobile_code") String mobileCode, @Field("password") String password);

}
