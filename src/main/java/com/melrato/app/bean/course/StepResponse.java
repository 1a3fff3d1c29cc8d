/*
 * Adds one int, step, bound from the key of the same name.
 */
package com.melrato.app.bean.course;

import app.network.response.ApiResponse;

public class StepResponse extends ApiResponse {
    public int step;
}
