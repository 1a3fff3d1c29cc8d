/*
 * API response that carries a list of Message entries plus tail and unread-count integers.
 */
package com.melrato.app.bean.user.message;

import app.network.response.ApiResponse;

import java.util.List;

public class MessageResponse extends ApiResponse {
    public int tail;
    public int UnreadMessageCount;
    public List<Message> data;

}
