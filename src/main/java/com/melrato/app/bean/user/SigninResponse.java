/*
 * Response carrying a list of Award objects, which is null when the response has none.
 */
package com.melrato.app.bean.user;

import com.melrato.app.bean.Award;

import app.network.response.ApiResponse;

import java.util.List;

public class SigninResponse extends ApiResponse{

	public List<Award> awards;
}
