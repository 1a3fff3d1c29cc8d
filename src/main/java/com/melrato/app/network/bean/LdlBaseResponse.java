/*
 * Serializable response base with a text message and an integer code, read and written through
 * getMsg/setMsg and getCode/setCode.
 */
package com.melrato.app.network.bean;

import java.io.Serializable;

public class LdlBaseResponse implements Serializable {

    public String message;
    private int code;

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        // Writes the empty string back into the field, so getMsg never returns null and any later
        // toString shows the empty string as well.
        if (message == null) {
            message = "";
        }

        return this.message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseResponse{message='" + this.message + '\'' + ", code=" + this.code + '}';
    }
}
