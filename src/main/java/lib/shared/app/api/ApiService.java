package lib.shared.app.api;

import app.network.response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    /**
     * 意见反馈
     * @param desc_type   描述类型
     * @param app_version app 版本号
     * @param device      系统版本
     * @param client_type 设备型号
     */
    @FormUrlEncoded
    @POST("v1/Feedback/create")
    Call<ApiResponse> submitFeedback(
            @Field("desc") String desc,
            @Field("desc_type") String desc_type,
            @Field("app_version") String app_version,
            @Field("device") String device,
            @Field("client_type") String client_type
    );
}
