/*
 * Minimal holder for a single integer message type with getter and setter.
 */
package com.melrato.app.bean.im;

public class MessageType {

    public int MessageType;

    public int getMessageType() {
        return MessageType;
    }

    public void setMessageType(int messageType) {
        this.MessageType = messageType;
    }

}
