package com.melrato.app.bean.auth;

import base.core.app.network.response.ApiResponse;

public class CheckUserResponse extends ApiResponse {

    /**
     * Stays false unless the response sets it.
     */
    public boolean exist;
}
