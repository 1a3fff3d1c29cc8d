/*
 * Carries replay data for a live lesson: video and app ids, the values t, us and sign, and a list
 * of playable Url entries.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 直播回看
 */

public class LiveReplyResponse extends ApiResponse {
    public int video_encryption;
    public String video_id;
    public String video_cloud;
    public String file_id;
    public String app_id;
    public String t;
    public String us;
    public String sign;

    public List<Url> urls;

    public class Url implements Serializable {
        public String url;
        /**
         * The JSON key is "definition"; this annotation maps it onto the field spelled defination.
         */
        @SerializedName("definition")
        public int defination;
        public String vbitrate;
        public int vheight;
        public int vWidth;
    }
}
