/*
 * Wraps another VideoPlayAuthResponse class of the same simple name as its data, so the field type
 * must be fully qualified.
 */
package com.melrato.app.bean.ldl.video;

import app.network.response.OfflineCacheResponse;

public class VideoPlayAuthResponse extends OfflineCacheResponse {
    public com.melrato.app.bean.video.VideoPlayAuthResponse data;
}
