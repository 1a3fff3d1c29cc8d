/*
 * Declares Retrofit calls for the notice inbox: the unread count, and a message list filtered by
 * type through the first query and bounded by start and end.
 */
package app.api;

import com.melrato.app.bean.user.message.MessageResponse;
import com.melrato.app.bean.user.message.UnreadMessageCount;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MessageApi {

    /**
     * get unread message
     */
    @GET("v1/Notice/getUnreadMessageCount")
    Observable<UnreadMessageCount> getUnreadMessageCount();

    /**
     * get message list
     */
    @GET("v1/Notice/getMessage")
    Observable<MessageResponse> getMessages(@Query("first") int messageType, @Query("start") int start, @Query("end") int end);
}
