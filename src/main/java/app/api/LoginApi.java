package app.api;

import com.melrato.app.bean.auth.CheckUserResponse;
import com.melrato.app.bean.login.QQLoginResponse;
import com.melrato.app.bean.user.QuickLoginResponse;

import rx.Observable;

public interface LoginApi {

    @u.r.e_2
    @u.r.o_2("v1/Auth/wxLoginForApp")
    Observable<QQLoginResponse> wxLogin(@u.r.c_2("code") String code);

    @u.r.e_2
    @u.r.o_2("v1/Auth/access")
    Observable<QuickLoginResponse> accessLogin(@u.r.c_2("mobile") String mobile,
                                               @u.r.c_2("password") String password);

    @u.r.e_2
    @u.r.o_2("v1/Auth/quickLogin")
    Observable<QuickLoginResponse> quickLogin(@u.r.c_2("mobile") String mobile,
                                              @u.r.c_2("pic_code") String picCode,
                                              @u.r.c_2("mobile_code") String mobileCode);

    @u.r.e_2
    @u.r.o_2("v1/Auth/bind")
    Observable<QuickLoginResponse> bindAccount(@u.r.c_2("mobile") String mobile,
                                               @u.r.c_2("mobile_code") String mobileCode,
                                               @u.r.c_2("unionid") String unionId,
                                               @u.r.c_2("code") String code,
                                               @u.r.c_2("role") String role,
                                               @u.r.c_2("nickname") String nickname,
                                               @u.r.c_2("auth_nickname") String authNickname,
                                               @u.r.c_2("type") String type);

    @u.r.e_2
    @u.r.o_2("v1/Auth/qqLoginForApp")
    Observable<QQLoginResponse> qqLogin(@u.r.c_2("unionid") String openId,
                                        @u.r.c_2("nickname") String name);

    @u.r.e_2
    @u.r.o_2("v1/Auth/checkUser")
    Observable<CheckUserResponse> checkUser(@u.r.c_2("mobile") String mobile, @u.r.c_2("mobile_code") String mobileCode);
}
