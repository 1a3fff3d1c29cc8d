package com.melrato.app.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * LdlBaseResponse ({"code":1,"message":""}) plus the "result" some calls also return. Calls on
 * the API server send the text as "msg"; getMsg() answers whichever of the two came.
 */
public class BaseResponse extends LdlBaseResponse {

    public int result;

    @SerializedName("msg")
    private String msgText;

    public int getResult() {
        return result;
    }

    @Override
    public String getMsg() {
        if ((message == null || message.isEmpty()) && msgText != null) {
            return msgText;
        }
        return super.getMsg();
    }

    public String getMessage() {
        return getMsg();
    }
}
