/*
 * Serializable notification record that pairs the message text and its time with optional redirect
 * details held in Extras.
 */
package com.melrato.app.bean.user.message;

import java.io.Serializable;

public class Message  implements Serializable {
    public int index; // 信息id
    public String content; //信息
    public long date;  //信息的时间
    public Extras extras; //信息的跳转方案信息
}
