/*
 * Login response carrying a token as a separate key string and value string.
 */
package com.melrato.app.bean.user;

import app.network.response.ApiResponse;

public class LoginResponse extends ApiResponse {

	public String tokenKey;
	public String tokenValue;

}
