/*
 * Reply to a worship action, carrying a single top value.
 */
package com.melrato.app.bean.questions;

import app.network.response.ApiResponse;

public class QuestionWorshipResponse extends ApiResponse {
    public int top;
}
