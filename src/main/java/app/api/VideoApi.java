/*
 * Retrofit requests for video play credentials, all against getVideoPlayAuth. They differ in extra
 * parameters, in the Call or Observable wrapper and in the response bean: getVideoPlayAuthByGoods
 * parses into the imported VideoPlayAuthResponse, and the others parse into the bean.video class
 * named in full. The first path capitalizes Video, and the rest use lowercase.
 */
package app.api;

import com.melrato.app.bean.ldl.video.VideoPlayAuthResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 视频信息
 * (video)
 * */
public interface VideoApi {
    /**
     * 获取视频的播放凭证
     *
     * @param video_id 视频id
     */
    @GET("v1/Video/getVideoPlayAuth")
    Call<com.melrato.app.bean.video.VideoPlayAuthResponse> getVideoPlayAuth(
            @Query("video_id") String video_id
    );

    /**
     * 获取视频的播放凭证(子类课程视频播放凭证)
     *
     * @param video_id 视频id
     * @param subclass_id 子类课程ID
     */
    @GET("v1/video/getVideoPlayAuth")
    Observable<com.melrato.app.bean.video.VideoPlayAuthResponse> getVideoPlayAuthBySubclass(
            @Query("video_id") String video_id,
            @Query("subclass_id") String subclass_id
    );

    /**
     * 获取视频的播放凭证
     *
     * @param video_id   视频id
     * @param goods_type 商品类型
     */
    @GET("v1/video/getVideoPlayAuth")
    Observable<VideoPlayAuthResponse> getVideoPlayAuthByGoods(
            @Query("video_id") String video_id,
            @Query("goods_type") int goods_type,
            @Query("subclass_id") String subclass_id
    );

    /**
     * Duplicates getVideoPlayAuthBySubclass, with the same path, parameters and response type.
     */
    @GET("v1/video/getVideoPlayAuth")
    Observable<com.melrato.app.bean.video.VideoPlayAuthResponse> getPlayAuth(
            @Query("video_id") String video_id,
            @Query("subclass_id") String subclass_id
    );
}
