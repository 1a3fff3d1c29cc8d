/*
 * Base chat message that the gift and image messages extend, holding the message type, timestamp,
 * the is_question value, the message id and key, and the sender's user info. Subclasses add their
 * own payload fields and inherit these accessors unchanged.
 */
package com.melrato.app.bean.chat;

public class ZXChatMessage {

    public int type;

    public long timestamp;

    /**
     * Stored as an int rather than a boolean, so any value arrives at callers unchanged.
     */
    public int is_question;

    public String msgId;

    public String msgKey;

    public ZXChatUserInfo userInfo;

    public int getIs_question() {
        return is_question;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public ZXChatUserInfo getUserInfo() {
        return userInfo;
    }

    public void setIs_question(int is_question) {
        this.is_question = is_question;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserInfo(ZXChatUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
