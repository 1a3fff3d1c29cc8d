/*
 * API response that holds a video id, its play authorization and the timeout of that
 * authorization, all as strings.
 */
package com.melrato.app.bean.video;

import app.network.response.ApiResponse;

public class VideoPlayAuthResponse extends ApiResponse {
    public String video_id;
    public String play_auth;
    public String auth_timeout;
}
