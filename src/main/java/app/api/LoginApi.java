/*
 * Declares the Retrofit authentication calls. These cover WeChat and QQ login, password login,
 * SMS-code login, binding a mobile number to a third-party account, checking a user by mobile
 * code, and logout. Password login and code login are each declared twice under different method
 * names that post identical fields to the same path. The two third-party logins return
 * QQLoginResponse, while mobile-based logins and binding return QuickLoginResponse. All but logout
 * post form-encoded fields.
 */
package app.api;

import com.melrato.app.bean.auth.CheckUserResponse;
import com.melrato.app.bean.login.QQLoginResponse;
import com.melrato.app.bean.user.QuickLoginResponse;

import rx.Observable;

public interface LoginApi {

    /**
     * Exchanges the code from the WeChat login flow for a session.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Auth/wxLoginForApp")
    Observable<QQLoginResponse> wxLogin(@retrofit2.http.Field("code") String code);

    /**
     * Posts mobile and password as plain form fields.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Auth/access")
    Observable<QuickLoginResponse> accessLogin(@retrofit2.http.Field("mobile") String mobile,
                                               @retrofit2.http.Field("password") String password);

    /**
     * SMS login: mobile plus the picture code and the mobile code.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Auth/quickLogin")
    Observable<QuickLoginResponse> quickLogin(@retrofit2.http.Field("mobile") String mobile,
                                              @retrofit2.http.Field("pic_code") String picCode,
                                              @retrofit2.http.Field("mobile_code") String mobileCode);

    /**
     * Binds a mobile number to a third-party login; the unionid and code identify the external
     * account, and type, role and both nicknames are passed as given.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Auth/bind")
    Observable<QuickLoginResponse> bindAccount(@retrofit2.http.Field("mobile") String mobile,
                                               @retrofit2.http.Field("mobile_code") String mobileCode,
                                               @retrofit2.http.Field("unionid") String unionId,
                                               @retrofit2.http.Field("code") String code,
                                               @retrofit2.http.Field("role") String role,
                                               @retrofit2.http.Field("nickname") String nickname,
                                               @retrofit2.http.Field("auth_nickname") String authNickname,
                                               @retrofit2.http.Field("type") String type);

    /**
     * The parameter named openId is sent under the form field name unionid.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Auth/qqLoginForApp")
    Observable<QQLoginResponse> qqLogin(@retrofit2.http.Field("unionid") String openId,
                                        @retrofit2.http.Field("nickname") String name);

    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Auth/checkUser")
    Observable<CheckUserResponse> checkUser(@retrofit2.http.Field("mobile") String mobile, @retrofit2.http.Field("mobile_code") String mobileCode);

    /**
     * Same path and fields as quickLogin.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Auth/quickLogin")
    Observable<QuickLoginResponse> loginByCode(@retrofit2.http.Field("mobile") String mobile,
                                               @retrofit2.http.Field("pic_code") String picCode,
                                               @retrofit2.http.Field("mobile_code") String mobileCode);

    /**
     * Same path and fields as accessLogin.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/Auth/access")
    Observable<QuickLoginResponse> loginByPwd(@retrofit2.http.Field("mobile") String mobile,
                                              @retrofit2.http.Field("password") String password);

    /**
     * Declared as Observable<String>, so the converter set on the Retrofit instance must be able
     * to produce a String from the response body.
     */
    @retrofit2.http.GET("v1/Logout/logout")
    Observable<String> logout();
}
