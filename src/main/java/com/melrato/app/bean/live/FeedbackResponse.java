package com.melrato.app.bean.live;

import common.core.app.network.base.ApiResponse;

/**
 * Wraps one Feedback record; feedback is null when the key is absent.
 */
public class FeedbackResponse extends ApiResponse {

    public Feedback feedback;
}
