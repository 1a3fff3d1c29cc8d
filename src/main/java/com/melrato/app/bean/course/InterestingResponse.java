/*
 * Adds one int, interesting, bound from the key of the same name.
 */
package com.melrato.app.bean.course;

import app.network.response.ApiResponse;

public class InterestingResponse extends ApiResponse {
    public int interesting;
}
