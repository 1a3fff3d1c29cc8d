/*
 * Carries a list of LiveSubClass entries in the field subclass.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.util.List;

public class SubclassListResponse extends ApiResponse {
    public List<LiveSubClass> subclass;
}
