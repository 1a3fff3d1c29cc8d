package com.melrato.app.bean.ldl.liveroom;

import common.core.app.network.base.OfflineCacheResponse;

/**
 * Wraps the live room's current question; data is null when the key is absent.
 */
public class LiveCurrentQuestionResponse extends OfflineCacheResponse {

    public LiveQuestion data;

}
