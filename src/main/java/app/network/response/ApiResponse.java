package app.network.response;

import java.io.Serializable;

/**
 * 接口返回的公共部分。服务器的 json 为 {"code":1,"msg":"","result":0,...}，其余字段由子类声明。
 * getMsg() returns the field as read, so a reply without "msg" gives null.
 */
public class ApiResponse implements Serializable {

    public int code;
    public String msg;
    public int result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
