/*
 * Serializable pair of content and time strings with plain getters.
 */
package com.melrato.app.bean;

import java.io.Serializable;

public class DotBean implements Serializable {
    public String content;
    public String time;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
