/*
 * Retrofit endpoints for the new chat service: fetch server addresses per platform, page a room's
 * messages, upload images as a raw request body, push messages into a room, and read online
 * counts. pushRoomMessage mixes query parameters with a single form-encoded msg field and always
 * sends operation=2 from its fixed path. getRoomOnlineNum and getOnlineNum declare the same
 * request.
 */
package app.api;

import com.melrato.app.bean.im.IMServerResponse;
import com.melrato.app.bean.im.MessageListResponse;
import com.melrato.app.bean.im.PushRoomResponse;
import com.melrato.app.bean.im.RoomOnLineNumResponse;
import com.melrato.app.bean.im.UploadImageResponse;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 *
 * 新聊天
 * (im)
 */
public interface ImApi {

    @GET("v1/room/get-message")
    Observable<MessageListResponse> getRoomMessages(
            @Query("room_id") String roomId,
            @Query("id") String id,
            @Query("page_size") int num
    );

    /**
     * Same path and parameters as getRoomMessages plus an int not_display, which is always sent
     * because a primitive cannot be null.
     */
    @GET("v1/room/get-message")
    Observable<MessageListResponse> getRoomMessagesFiltered(
            @Query("room_id") String roomId,
            @Query("id") String id,
            @Query("page_size") int num,
            @Query("not_display") int notDisplay
    );

    /*
     * 获取房间在线人数
     * */
    @GET("v1/online/room")
    Observable<RoomOnLineNumResponse> getRoomOnlineNum(
            @Query("room") String roomId,
            @Query("type") int type
    );

    /**
     * 获取聊天服务地址
     * */
    @GET("v1/server/get-list")
    Observable<IMServerResponse> getServerList(
            @Query("platform") String platform
    );

    /**
     * 上传图片
     */
    @POST("v1/system/upload-images")
    Observable<UploadImageResponse> uploadImage(@Body RequestBody requestBody);

    /**
     * 推送一条消息到指定的房间
     *
     * @param type       消息类型
     * @param room       房间号，room_id
     * @param message_type     消息风格
     * @param is_question 是否为问题
     * @param role       角色
     * @param message    消息内容
     */
    @FormUrlEncoded
    @POST("v1/push/room?operation=2")
    Observable<PushRoomResponse> pushRoomMessage(
            @Query("type") int type,
            @Query("room") String room,
            @Query("message_type") int message_type,
            @Query("is_question") int is_question,
            @Query("role") int role,
            @Field("msg") String message
    );

    /*
     * 获取房间在线人数
     * */
    @GET("v1/online/room")
    Observable<RoomOnLineNumResponse> getOnlineNum(
            @Query("room") String roomId,
            @Query("type") int type
    );
}
