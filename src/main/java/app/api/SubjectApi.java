/*
 * Declares Retrofit calls for the subject list, user info, switching subject and sending an SMS
 * code. The same user-info endpoint is declared three times with different response types, so the
 * converter parses one response into whichever type the caller chose.
 */
package app.api;

import com.melrato.app.bean.subject.SubjectListResponse;

import rx.Observable;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.bean.user.UserInfo3;
import com.melrato.app.network.bean.BaseResponse;

public interface SubjectApi {
    @retrofit2.http.GET("v1/Subject/getList")
    Observable<SubjectListResponse> getSubjectList();

    /**
     * Same endpoint as getBalance and userInfo; only the declared type differs.
     */
    @retrofit2.http.GET("v1/User/getInfo")
    Observable<UserInfo> getUserInfo();

    /**
     * 用户信息（含质子余额）
     */
    @retrofit2.http.GET("v1/User/getInfo")
    Observable<UserInfo> getBalance();

    /**
     * Parses the same response into UserInfo3 instead of UserInfo.
     */
    @retrofit2.http.GET("v1/User/getInfo")
    Observable<UserInfo3> userInfo();

    /**
     * 切换学科
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v1/User/switchSubject")
    Observable<BaseResponse> changeSubject(@retrofit2.http.Field("subject") String subject);

    /**
     * 发送短信验证码。ticket 为空表示首次请求，风控验证通过后带上 ticket 等再请求一次
     */
    @retrofit2.http.GET("v1/Sms/get")
    Observable<BaseResponse> sendCode(@retrofit2.http.Query("mobile") String mobile,
                                      @retrofit2.http.Query("scene") String scene,
                                      @retrofit2.http.Query("ticket") String ticket,
                                      @retrofit2.http.Query("randstr") String captcha,
                                      @retrofit2.http.Query("sign") String sign,
                                      @retrofit2.http.Query("nonce") String nonce,
                                      @retrofit2.http.Query("token") String token);
}
