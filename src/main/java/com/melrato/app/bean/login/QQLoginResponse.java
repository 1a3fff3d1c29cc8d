/*
 * Response body with a nickname and a nested Data block holding a token key/value pair, built on
 * the shared ApiResponse type.
 */
package com.melrato.app.bean.login;

import app.network.response.ApiResponse;

import java.io.Serializable;

public class QQLoginResponse extends ApiResponse {

    public String nickname;
    public Data data;

    public static class Data implements Serializable {

        public String tokenKey;
        public String tokenValue;
        public String assess_token;
    }
}
