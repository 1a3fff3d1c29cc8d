/*
 * Response wrapper whose data field holds the live room's current question.
 */
package com.melrato.app.bean.ldl.liveroom;

import app.network.response.OfflineCacheResponse;

public class LiveCurrentQuestionResponse extends OfflineCacheResponse {

    public LiveQuestion data;

}
