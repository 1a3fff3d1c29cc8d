/*
 * Response holding one boolean, exist, alongside the ApiResponse fields.
 */
package com.melrato.app.bean.auth;

import app.network.response.ApiResponse;

public class CheckUserResponse extends ApiResponse {

    public boolean exist;
}
