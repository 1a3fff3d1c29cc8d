/*
 * Unchecked exception holding just a message and no other state.
 */
package com.melrato.app.network;

// 登录超时异常
public class LoginTimeoutException extends RuntimeException {
    public LoginTimeoutException(String message) {
        super(message);
    }
}
