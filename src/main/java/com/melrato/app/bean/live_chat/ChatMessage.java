/*
 * Holds one chat message as plain Serializable fields. The getters turn raw values into safe
 * forms. getMessage turns null text into an empty string. isQuestion reads is_question as a flag.
 * getMsgType maps the free-form type string onto the TYPE enum, falling back to TEXT.
 */
package com.melrato.app.bean.live_chat;

import android.text.TextUtils;

import java.io.Serializable;

public class ChatMessage implements Serializable {

    /*
     * 消息类型
     */
    public String type;
    public int user_id;

    public String head_icon;
    public String nickname;
    /*
     * 用户身份
     */
    public int role;
    /*
     * 小课堂id
     */
    public int subclass_id;
    /*
     * 消息内容
     */
    public String message;

    /*
     * 该消息发布的时间
     */
    public long chat_at;
    /**
     * 该消息相对于小课堂开始时间的偏移量
     */
    public long relative_time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getRelative_time() {
        return relative_time;
    }

    public void setRelative_time(long relative_time) {
        this.relative_time = relative_time;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getSubclass_id() {
        return subclass_id;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }

    /**
     * Stores "" in the field when it was null, so later reads and serialization of this object see
     * "" rather than null.
     */
    public String getMessage() {
        if (message == null) {
            message = "";
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getChat_at() {
        return chat_at;
    }

    public void setChat_at(long chat_at) {
        this.chat_at = chat_at;
    }

    /**
     * isQuestion counts only the value 1 as a question; 0, 2 or any other value does not.
     */
    public int is_question;
    public int getIs_question(){
        return is_question;
    }

    public void setIs_question(int is_question) {
        this.is_question = is_question;
    }

    public  boolean isQuestion(){
        return getIs_question()==1;
    }

    /**
     * 消息类型
     */
    public enum TYPE{

        /**
         * Each value is the exact, case-sensitive string that getMsgType compares with the type
         * field; that lookup never reads the ids.
         */
        TEXT(1, "text"),IMAGE(2, "image"), EMOTION(3, "emotion");
        public String value;
        public int id;

        TYPE(int id, String value){
            this.id = id;
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Null, empty or unmatched strings such as "Image" or "video" all come back as TEXT, so
     * callers always get a constant and never null.
     */
    public TYPE getMsgType(){
        if(TextUtils.isEmpty(getType())){
            return TYPE.TEXT;
        }
        if(TYPE.TEXT.value.equals(getType())){
            return TYPE.TEXT;
        }else if(TYPE.EMOTION.value.equals(getType())){
            return TYPE.EMOTION;
        }else if(TYPE.IMAGE.value.equals(getType())){
            return TYPE.IMAGE;
        }else {
            return TYPE.TEXT;
        }
    }
}
