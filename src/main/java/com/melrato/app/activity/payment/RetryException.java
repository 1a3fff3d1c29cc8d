/*
 * Checked exception that carries only a message, for callers to throw and catch.
 */
package com.melrato.app.activity.payment;

public class RetryException extends Exception {

    public RetryException(String message) {
        super(message);
    }
}
