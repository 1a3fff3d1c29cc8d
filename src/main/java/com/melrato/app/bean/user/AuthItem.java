/*
 * Serializable auth entry for one user, holding its type, several id strings and long create and
 * update times.
 */
package com.melrato.app.bean.user;

import java.io.Serializable;

public class AuthItem implements Serializable {

	public int id;
	public String user_id;
	public String type;
	public String openid;
	public String unionid;
	public String nickname;
	public String kf_openid;
	public long create_at;
	public long update_at;

}
