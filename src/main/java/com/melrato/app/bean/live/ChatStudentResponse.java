/*
 * Response listing chat users, each with only a nickname and an avatar string.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.List;

public class ChatStudentResponse extends ApiResponse {
    public List<User> users;

    public static class User implements Serializable {
        public String nickname;
        public String avatar;
    }
}
