/*
 * Carries an EventBus event code and an optional typed payload. The one-argument constructor
 * leaves data null.
 */
package com.melrato.app.bean.eventbus;

/**
 * EventBus 事件：code 取 C.EventCode 中的值，data 为随事件传递的数据（可为空）。
 */
public class Event<T> {

    public int code;
    public T data;

    public Event(int code) {
        this.code = code;
    }

    public Event(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
