package com.umeng.socialize.media;

import com.umeng.socialize.g.c.b_2;

/**
 * Declares exactly one abstract method, so a lambda can implement it.
 */
public interface IWeiboHandler$Response {
	public void b(b_2 response);
}
