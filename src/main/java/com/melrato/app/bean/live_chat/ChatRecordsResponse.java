/*
 * One page of chat history: the messages, the current page number and total page count for paging,
 * and the server's clock in seconds.
 */
package com.melrato.app.bean.live_chat;

import app.network.response.ApiResponse;

import java.util.List;

/**
 * 聊天记录，分页；server_time 为服务器当前时间，单位秒。
 */
public class ChatRecordsResponse extends ApiResponse {

    public List<ChatMessage> items;
    /**
     * Compare with total_pages to decide whether more pages remain.
     */
    public int current;
    public int total_pages;
    public long server_time;

    public List<ChatMessage> getItems() {
        return items;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public long getServer_time() {
        return server_time;
    }
}
