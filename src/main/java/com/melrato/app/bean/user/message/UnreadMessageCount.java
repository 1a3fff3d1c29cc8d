/*
 * API response whose only added field is the count of unread messages.
 */
package com.melrato.app.bean.user.message;

import app.network.response.ApiResponse;

public class UnreadMessageCount extends ApiResponse {
    public int UnreadMessageCount;
}
