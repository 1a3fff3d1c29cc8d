/*
 * Callback contract whose single method, onResponse, receives a BaseResponse.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.sina.message.BaseResponse;

public interface IWeiboHandler$Response {
	public void onResponse(BaseResponse response);
}
