// Stand-in for Umeng share (not served): only the members this app calls.
package com.umeng.socialize.sina.message;

/** A response of the Weibo client to a share. */
public abstract class BaseResponse {
}
