/*
 * Chat message carrying a gift, with the sender id, the gift's code, name, icon and resource
 * fields, a count, and a list of per-gift statistics. getStaticNum searches that list by name, and
 * getStatistics supplies an empty list when the field is null, so the search still works when
 * statistics are absent.
 */
package com.melrato.app.bean.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ZXChatGiftMessage extends ZXChatMessage {

    /**
     * Gson fills this field from the JSON key send_user_id rather than uid.
     */
    @SerializedName("send_user_id")
    public String uid;
    
    public String icon;
    
    public String resource;

    public String resource_svga;
    
    public String code;
    
    public String name;
    
    public int messageType;
    
    public int num;

    public List<Item> statistics;

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getResource() {
        return resource;
    }

    public String getResource_svga() {
        return resource_svga;
    }

    /**
     * 在统计列表中查找名称相同的项，返回其数量；未找到时返回0
     * @param giftCode 与统计项名称比较的值
     */
    public int getStaticNum(String giftCode) {
        // Compares each item's name, not its code, and returns the first match, so a later item
        // with the same name is never read; an item whose name is null throws
        // NullPointerException. With statistics [{name "a", num 3}], getStaticNum("a") returns 3
        // and getStaticNum("b") returns 0.
        for (int i = 0; i < getStatistics().size(); i++) {
            Item item = getStatistics().get(i);
            if (item.getName().equals(giftCode)) {
                return item.getNum();
            }
        }

        return 0;
    }

    public List<Item> getStatistics() {
        // Collections.emptyList is immutable, so the returned list cannot be added to when the
        // field is null.
        return statistics == null ? Collections.emptyList() : statistics;
    }

    public String getUid() {
        return uid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setResource_svga(String resource_svga) {
        this.resource_svga = resource_svga;
    }

    public void setStatistics(List<Item> statistics) {
        this.statistics = statistics;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public static class Item implements Serializable {

        public String code;

        public String name;

        public int num;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int getNum() {
            return num;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

}
