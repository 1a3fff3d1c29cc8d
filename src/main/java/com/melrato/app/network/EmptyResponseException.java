/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.melrato.app.network;

// 空返回异常
public class EmptyResponseException extends RuntimeException {
    public EmptyResponseException(String message) {
        super(message);
    }
}
