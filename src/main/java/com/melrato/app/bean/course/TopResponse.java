/*
 * Adds one int, top, bound from the key of the same name.
 */
package com.melrato.app.bean.course;

import app.network.response.ApiResponse;

public class TopResponse extends ApiResponse {
    public int top;
}
