package app.api;

import com.melrato.app.bean.class_label.ClassLabelsResponse;
import com.melrato.app.bean.user.AchievementResponse;
import com.melrato.app.bean.user.SigninResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.bean.user.UserShareInfoResponse;

import app.network.response.ApiResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import rx.Observable;
import com.melrato.app.network.bean.BaseResponse;

/**
 * 用户信息
 * (user)
 */
public interface UserApi {
    /**
     * 获取用户信息
     */
    @GET("v1/User/getInfo")
    Observable<UserInfo> getUserInfo();

    /**
     * 设置用户角色
     *
     * @param role 角色：student-学生/teacher-老师
     */
    @FormUrlEncoded
    @POST("v1/User/chooseRole")
    Observable<ApiResponse> chooseRole(
            @Field("role") String role
    );

    /**
     * 切换科目
     *
     * @param subject 科目。取值：wuli/huaxue
     */
    @FormUrlEncoded
    @POST("v1/User/switchSubject")
    Observable<ApiResponse> switchSubject(
            @Field("subject") String subject
    );

    /**
     * 设置自已是否忙碌
     *
     * @param state 状态值。1-空闲/2-忙碌/3-请假
     */
    @FormUrlEncoded
    @POST("v1/User/setState")
    Observable<ApiResponse> setState(
            @Field("state") int state
    );

    /**
     * 获取验证码图(用于修改手机时接口校验)
     */
    @Deprecated
    @GET("v1/Sms/getCaptcha")
    @Streaming
    Observable<ResponseBody> getCaptcha();

    /**
     * 上传头像
     * */
    @Deprecated
    @Multipart
    @POST("v1/User/uploadAvatar")
    Call<UserInfo> uploadAvatar(
            @Part("avatar_data") RequestBody string,
            @Part("file\"; filename=\"avatar.png\" ") RequestBody avatar);
    /**
     * 发送短信验证码
     *
     * @param mobile     手机号码
     * @param scene      场景。register-设置手机
     *                   register-设置手机/change_mobile-修改手机/delete_account-注销账号
     * @param need_check 是否需要验证【阿里云人机交互协议】（0-否 1-是【默认】）
     */
    @GET("v1/Sms/get")
    Observable<ApiResponse> getSmsCode(
            @Query("mobile") String mobile,
            @Query("scene") String scene,
            @Query("need_check") String need_check,
            @Query("aliafs_token") String token,
            @Query("aliafs_sessionid") String sessionid,
            @Query("aliafs_sig") String sig,
            @Query("aliafs_scene") String scene2
    );

    /**
     * 更换手机号
     *
     * @param action      操作
     * @param mobile      新手机
     * @param mobile_code 新手机验证码
     * @param password    当前账号登录密码【仅第一次修改手机接口时需要】
     */
    @FormUrlEncoded
    @POST("v1/User/modifyUserMobile")
    Observable<ApiResponse> modifyUserMobile(
            @Field("action") String action,
            @Field("mobile") String mobile,
            @Field("mobile_code") String mobile_code,
            @Field("password") String password
    );

    /**
     * @param nickname          昵称
     * @param signature         个性签名
     * @param gender            性别。0-保密 1-男 2-女
     * @param birthdate         生日。格式：Y-m-d
     * @param graduation_year   毕业年份
     * @param province          省份
     * @param school            毕业学校
     * @param target_university 目标院校
     * @param real_name         真实姓名
     * @param grade             年级
     */
    @FormUrlEncoded
    @POST("v1/User/saveInfo")
    Observable<UserInfo> saveUserInfo(
            @Field("real_name") String real_name,
            @Field("nickname") String nickname,
            @Field("signature") String signature,
            @Field("gender") int gender,
            @Field("birthdate") String birthdate,
            @Field("graduation_year") String graduation_year,
            @Field("province") String province,
            @Field("school") String school,
            @Field("target_university") String target_university,
            @Field("grade") String grade
    );

    /**
     * 解绑微信/QQ/短信登录
     *
     * @param type        第三方类型。wx-微信 qq-QQ
     * @param mobile      短信登录时的手机号码
     * @param mobile_code 短信登录时的手机验证码
     */
    @FormUrlEncoded
    @POST("v1/User/removeBind")
    Observable<ApiResponse> removeBind(
            @Field("id") String type,
            @Field("mobile") String mobile,
            @Field("mobile_code") String mobile_code
    );

    /**
     * 意见反馈
     * @param desc_type 描述类型，可选值有say/network/payment/video/other
     * @param app_version app 版本号
     * @param device 设备型号，如 iPhone X
     * @param client_type 客户端类型，可选值有 ios/android/web
     * @param desc 描述内容
     * */
    @FormUrlEncoded
    @POST("v1/Feedback/create")
    Call<ApiResponse> createFeedback(
            @Field("desc") String desc,
            @Field("desc_type") String desc_type,
            @Field("app_version") String app_version,
            @Field("device") String device,
            @Field("client_type") String client_type
    );

    /**
     * 短信验证码
     */
    @GET("v1/user/getMySms")
    Observable<ApiResponse> getMySms();

    /**
     * 获取用户分享信息
     * */
    @GET("v1/User/shareInfo")
    Observable<UserShareInfoResponse> getShareInfo(@Query("user_id") String userId);

    /**
     * Takes no user id, unlike getShareInfo above, and parses into AchievementResponse rather than
     * UserShareInfoResponse. The two share endpoints are not interchangeable.
     */
    @GET("v1/User/shareSelfInfo")
    Observable<AchievementResponse> getShareSelfInfo();

    /**
     * Sits in UserApi but points at the Labels path. Like every path without a leading slash, it
     * is appended to the path of the Retrofit base URL.
     */
    @GET("v1/Labels/getAllResourceLabel")
    Observable<ClassLabelsResponse> getAllResourceLabels();

    /**
     * 标记已经开启引导
     * */
    @FormUrlEncoded
    @POST("v1/User/useGuide")
    Observable<ApiResponse> markGuideUsed(@Field("subject_guide") int subjectGuide);

    /**
     * 手机短信验证
     * */
    @FormUrlEncoded
    @POST("v1/user/authCurMobile")
    Observable<ApiResponse> authCurrentMobile(@Field("mobile_code") String mobileCode);

    /**
     * The path is under Task, not User. A Retrofit Observable is cold: nothing is sent until
     * subscription, and each subscription sends a fresh request. Subscribing twice therefore signs
     * in twice.
     */
    @GET("v1/Task/signin")
    Observable<SigninResponse> signIn();

    @GET("v1/Task/signin")
    Observable<SigninResponse> signin();

    /**
     * 设置题目难度
     *
     * @param difficult 1-竞赛难度/3-自招难度
     */
    @FormUrlEncoded
    @POST("v1/User/setDifficult")
    Observable<BaseResponse> setDifficulty(@Field("difficult") int difficult);
}
