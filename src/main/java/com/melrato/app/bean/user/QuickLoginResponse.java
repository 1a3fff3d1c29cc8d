/*
 * Response wrapping a nested Serializable Data object that holds assess_token plus a token key and
 * value pair.
 */
package com.melrato.app.bean.user;

import app.network.response.ApiResponse;

import java.io.Serializable;

public class QuickLoginResponse extends ApiResponse{

	public Data data;

	public static class Data implements Serializable {
		public String assess_token;
		public String tokenKey;
		public String tokenValue;

	}
}
