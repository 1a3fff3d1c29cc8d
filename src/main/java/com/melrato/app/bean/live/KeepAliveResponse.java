/*
 * Status reply with online count, issues count, a push_feedback value and users reusing
 * EnterLiveClassResponse.User.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.util.List;

public class KeepAliveResponse extends ApiResponse {

    public int status;
    public int online_persons;  //在线人数
    public int issues_count;
    public int push_feedback;
    public List<EnterLiveClassResponse.User> users;

    /**
     * Same lookup as EnterLiveClassResponse.getCan_talk: uid must be non-null, the first matching
     * user decides, and a null users list also gives true.
     */
    public boolean getCan_talk(String uid) {
        if (users != null) {
            for (EnterLiveClassResponse.User user : users) {
                if (uid.equals(user.user_id)) {
                    return user.can_talk;
                }
            }
        }
        return true;//默认能聊天
    }
}
