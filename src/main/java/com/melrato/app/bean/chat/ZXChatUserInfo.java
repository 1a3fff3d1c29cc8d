/*
 * Describes the sender of a chat message with five string fields. Each field has a getter and
 * setter and none is validated, so role and type may hold any text, including null.
 */
package com.melrato.app.bean.chat;

/**
 * 聊天消息的发送者。role 为 "teacher" 或空；type 为 "chat" 或 "question"。
 */
public class ZXChatUserInfo {

    public String user_id;
    public String name;
    public String avatar;
    public String role;
    /**
     * Separates chat lines from questions, but the class itself never checks the value.
     */
    public String type;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
