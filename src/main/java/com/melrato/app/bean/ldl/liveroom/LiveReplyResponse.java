/*
 * Response whose data carries a video id, a video_cloud string and a video_encryption int, as the
 * server sends them.
 */
package com.melrato.app.bean.ldl.liveroom;

import app.network.response.OfflineCacheResponse;

public class LiveReplyResponse extends OfflineCacheResponse {

    public Data data;

    public static class Data {
        public int video_encryption;
        public String video_cloud;
        public String video_id;
    }

}
