/*
 * Declares the Retrofit calls for a live room's chat: paged record and barrage queries keyed by
 * subclass, and two ways to post a message. Each Observable starts its request on subscription and
 * emits the converted response.
 */
package app.api;

import com.melrato.app.bean.live_chat.ChatRecordsResponse;

import okhttp3.RequestBody;

import app.network.response.ApiResponse;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * createChat and createChatRaw target the same endpoint. The first builds a url-encoded body from
 * its fields, and the second sends a caller-built RequestBody as given, so its content and media
 * type come from the caller. getChatRecords sends the same query as getBarrage.
 */
public interface ChatApi {
    /**
     * get chat records
     *
     * @param lastChatRecord max chat time
     */
    @GET("v1/Chat/getRecords")
    Observable<ChatRecordsResponse> getRecords(@Query("subclass_id") String userId, @Query("current_page") int page, @Query("max_chat_at") long lastChatRecord);

    /**
     * get barrage records
     *
     * @param beginAt start time
     * @param endAt   end time
     */
    @GET("v1/Chat/getBarrage")
    Observable<ChatRecordsResponse> getBarrage(@Query("subclass_id") String subclass_id, @Query("current_page") int page, @Query("begin_at") long beginAt, @Query("end_at") long endAt);

    /**
     * send message
     */
    @FormUrlEncoded
    @POST("v1/Chat/create")
    Observable<ApiResponse> createChat(@Field("subclass_id") String subclassId, @Field("message") String message,
                                       @Field("type") String type, @Field("relative_time") String relative_time, @Field("is_question") int is_question, @Field("is_web") String is_web);

    /**
     * send message with a raw request body
     */
    @POST("v1/Chat/create")
    Observable<ApiResponse> createChatRaw(@Body RequestBody body);

    /**
     * get barrage records
     */
    @GET("v1/Chat/getBarrage")
    Observable<ChatRecordsResponse> getChatRecords(@Query("subclass_id") String subclass_id, @Query("current_page") int page, @Query("begin_at") long beginAt, @Query("end_at") long endAt);
}
