/*
 * Holds the integer code of an error response and the deprecated public result field. Both stay 0
 * unless set, and toString prints result before code.
 */
package com.melrato.app.network.bean;

/**
 * 常见的错误返回json bean
 */
public class CommonInvalidRsp {

    private int code;

    @Deprecated
    public int result;

    public int getCode() {
        return code;
    }

    public int getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CommonInvalidRsp{" +
                "result=" + result +
                ", code=" + code +
                '}';
    }
}
