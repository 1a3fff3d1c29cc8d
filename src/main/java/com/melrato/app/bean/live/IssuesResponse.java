/*
 * Response holding a list of Issue objects under the issues key.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.util.List;

public class IssuesResponse extends ApiResponse {
    public List<Issue> issues;
}
