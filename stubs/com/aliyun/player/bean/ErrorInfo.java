// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.aliyun.player.bean;

/** An error the player reports: its kind and message. */
public class ErrorInfo {
    private ErrorCode code;
    private String msg;

    public ErrorCode getCode() {
        return code;
    }

    public void setCode(ErrorCode code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
