/*
 * Response holding the list of live classes under the classes key.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.util.List;

public class AllLiveClassesResponse extends ApiResponse {
    public List<LiveClass> classes;
}
