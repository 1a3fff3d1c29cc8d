/*
 * Serializable holder for a message's redirect content and an optional URI for a later callback.
 */
package com.melrato.app.bean.user.message;

import java.io.Serializable;

public class Extras implements Serializable {
    public String content; //跳转内容
    public String redirect; //跳转后，可能带来之后的回调URI
}
