package app.api;

import rx.Observable;

import app.client.core.network.response.ApiResponse;

public interface CourseLiveApi {
    @u.r.f_2("v1/user-course/enter-live")
    Observable<ApiResponse> enterLive(@u.r.t_2("classId") String classId, @u.r.t_2("subClassId") String subClassId);

    @u.r.f_2("v1/user-course/keeplive-live")
    Observable<ApiResponse> keepLive(@u.r.t_2("classId") String classId, @u.r.t_2("subClassId") String subClassId, @u.r.t_2("room_id") String roomId);

    @u.r.f_2("v1/user-course/enter-playback")
    Observable<ApiResponse> enterPlayback(@u.r.t_2("classId") String classId, @u.r.t_2("subClassId") String subClassId, @u.r.t_2("totalTime") String totalTime);

    @u.r.f_2("v1/user-course/keeplive-playback")
    Observable<ApiResponse> keepLivePlayback(@u.r.t_2("classId") String classId, @u.r.t_2("subClassId") String subClassId, @u.r.t_2("currentTime") String currentTime, @u.r.t_2("totalTime") String totalTime, @u.r.t_2("room_id") String roomId);

    @u.r.f_2("v1/user-course/keeplive-playback")
    u.b_2<ApiResponse> keepLivePlaybackCall(@u.r.t_2("classId") String classId, @u.r.t_2("subClassId") String subClassId, @u.r.t_2("currentTime") String currentTime, @u.r.t_2("totalTime") String totalTime);
}
