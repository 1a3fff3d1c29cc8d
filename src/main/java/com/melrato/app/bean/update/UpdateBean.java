/*
 * Holds an update-check response: a version code and name, a url, content text and two
 * force-update markers.
 */
package com.melrato.app.bean.update;

import app.network.response.ApiResponse;

public class UpdateBean extends ApiResponse{

	public int version_code;
	public String version_name;
	public String url;
	public String content;
	public String must_update;//最新版本必须强制更新
	public int must_update_code;//本版本以下强制更新

	@Deprecated
	public boolean isForce() {
		// Only the exact string "Y" counts, so null, "y" or "N" all return false.
		if("Y".equals(must_update)) {
			return true;
		}
		return false;
	}
}
