/*
 * Response wrapping a single Feedback object under the feedback key.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

public class FeedbackResponse extends ApiResponse {

    public Feedback feedback;
}
