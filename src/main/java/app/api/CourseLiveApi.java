/*
 * Declares the Retrofit calls a course player makes for live classes and playback. Each session is
 * identified by classId and subClassId. Entering is one request, and the keeplive requests are
 * repeated while watching, carrying a room_id and, for playback, the current and total time. One
 * playback keeplive is also exposed as a plain Call for callers that run it directly instead of
 * subscribing.
 */
package app.api;

import rx.Observable;

import app.network.response.ApiResponse;

public interface CourseLiveApi {
    @retrofit2.http.GET("v1/user-course/enter-live")
    Observable<ApiResponse> enterLive(@retrofit2.http.Query("classId") String classId, @retrofit2.http.Query("subClassId") String subClassId);

    /**
     * Keeplive for a live room also sends room_id alongside the class and subclass ids.
     */
    @retrofit2.http.GET("v1/user-course/keeplive-live")
    Observable<ApiResponse> keepLive(@retrofit2.http.Query("classId") String classId, @retrofit2.http.Query("subClassId") String subClassId, @retrofit2.http.Query("room_id") String roomId);

    @retrofit2.http.GET("v1/user-course/enter-playback")
    Observable<ApiResponse> enterPlayback(@retrofit2.http.Query("classId") String classId, @retrofit2.http.Query("subClassId") String subClassId, @retrofit2.http.Query("totalTime") String totalTime);

    /**
     * Sends the current position and total length as strings together with room_id.
     */
    @retrofit2.http.GET("v1/user-course/keeplive-playback")
    Observable<ApiResponse> keepLivePlayback(@retrofit2.http.Query("classId") String classId, @retrofit2.http.Query("subClassId") String subClassId, @retrofit2.http.Query("currentTime") String currentTime, @retrofit2.http.Query("totalTime") String totalTime, @retrofit2.http.Query("room_id") String roomId);

    /**
     * Same endpoint as keepLivePlayback but without room_id, returned as a Call that the caller
     * runs itself with execute or enqueue.
     */
    @retrofit2.http.GET("v1/user-course/keeplive-playback")
    retrofit2.Call<ApiResponse> keepLivePlaybackCall(@retrofit2.http.Query("classId") String classId, @retrofit2.http.Query("subClassId") String subClassId, @retrofit2.http.Query("currentTime") String currentTime, @retrofit2.http.Query("totalTime") String totalTime);

    /**
     * Hits the same enter-playback endpoint with the same parameters as enterPlayback.
     */
    @retrofit2.http.GET("v1/user-course/enter-playback")
    Observable<ApiResponse> reportPlaybackDuration(@retrofit2.http.Query("classId") String classId, @retrofit2.http.Query("subClassId") String subClassId, @retrofit2.http.Query("totalTime") String totalTime);
}
