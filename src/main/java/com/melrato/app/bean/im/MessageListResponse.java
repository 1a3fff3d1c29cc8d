/*
 * Represents a fetched message list: an ApiResponse whose data object wraps a list of ContentItem
 * records, each holding sender details, room and user ids, message text, key, type, role and a
 * creation time. Data.getList is the one place that guards against a missing list.
 */
package com.melrato.app.bean.im;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MessageListResponse extends ApiResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Serializable wrapper whose only field is the item list.
     */
    public static class Data implements Serializable {

        public List<ContentItem> list;

        /**
         * Never returns null: a missing list becomes Collections.EMPTY_LIST, a shared immutable
         * raw list, so adding to it throws UnsupportedOperationException; a present list is
         * returned by reference, so caller edits change this Data.
         */
        public List<ContentItem> getList() {
            return list == null ? Collections.EMPTY_LIST : list;
        }

        /**
         * Stores the argument as is, null included; only the getter substitutes the empty list.
         */
        public void setList(List<ContentItem> list) {
            this.list = list;
        }

        /**
         * Fields start with capitals, so each setter assigns without this because the lower-case
         * parameter name already differs from the field.
         */
        public static class ContentItem implements Serializable {

            /**
             * Kept as a long exactly as received; no conversion happens here.
             */
            public long CreatedAt;
            public String HeadIcon;
            public String Id;
            public int IsQuestion;
            public String Message;
            public String MessageKey;
            public int MessageType;
            public String NickName;
            public int Role;
            public String RoomId;
            public String UserId;

            public long getCreatedAt() {
                return CreatedAt;
            }

            public String getHeadIcon() {
                return HeadIcon;
            }

            public String getId() {
                return Id;
            }

            public int getIsQuestion() {
                return IsQuestion;
            }

            public String getMessage() {
                return Message;
            }

            public String getMessageKey() {
                return MessageKey;
            }

            public int getMessageType() {
                return MessageType;
            }

            public String getNickName() {
                return NickName;
            }

            public int getRole() {
                return Role;
            }

            public String getRoomId() {
                return RoomId;
            }

            public String getUserId() {
                return UserId;
            }

            public void setCreatedAt(long createdAt) {
                CreatedAt = createdAt;
            }

            public void setHeadIcon(String headIcon) {
                HeadIcon = headIcon;
            }

            public void setId(String id) {
                Id = id;
            }

            public void setIsQuestion(int isQuestion) {
                IsQuestion = isQuestion;
            }

            public void setMessage(String message) {
                Message = message;
            }

            public void setMessageKey(String messageKey) {
                MessageKey = messageKey;
            }

            public void setMessageType(int messageType) {
                MessageType = messageType;
            }

            public void setNickName(String nickName) {
                NickName = nickName;
            }

            public void setRole(int role) {
                Role = role;
            }

            public void setRoomId(String roomId) {
                RoomId = roomId;
            }

            public void setUserId(String userId) {
                UserId = userId;
            }

        }

    }

}
