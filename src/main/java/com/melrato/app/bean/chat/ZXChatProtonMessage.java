/*
 * A plain holder with two public fields read through getters; it has no other behaviour.
 */
package com.melrato.app.bean.chat;

/**
 * 质子（打赏）消息的内容：title 为显示的文字，number 为停留的秒数。
 */
public class ZXChatProtonMessage {

    public String title;
    public int number;

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }
}
