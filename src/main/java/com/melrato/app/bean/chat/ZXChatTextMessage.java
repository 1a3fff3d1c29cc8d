/*
 * Adds a single text field, with a getter and setter, to whatever it inherits from ZXChatMessage.
 */
package com.melrato.app.bean.chat;

/**
 * 文字或表情消息（type 1 文字，2 表情）。
 */
public class ZXChatTextMessage extends ZXChatMessage {

    public String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
