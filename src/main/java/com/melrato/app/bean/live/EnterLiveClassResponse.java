/*
 * Data returned on entering a live class: chat and IM identifiers, room and schedule times, play
 * URLs, a gray list of user ids and each user's talk status. getCan_talk looks a user id up in
 * users, and isInIMGray looks it up in gray_list.
 */
package com.melrato.app.bean.live;

import com.google.gson.annotations.SerializedName;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.List;

public class EnterLiveClassResponse extends ApiResponse {

    public int sdkapp_id;
    public String usersig;
    public int online_persons;
    public long correct_time;
    public String chat_group_id;
    public String im_group_id;
    public String room_id;
    public String class_subject;
    public String teachers;
    public String[] gray_list;
    public String chat_password;
    public String chat_app_key;      //appkey
    /**
     * switch is a Java keyword, so the JSON key is mapped onto switch_.
     */
    @SerializedName("switch")
    public int switch_ = 0;
    public String subclass_subject;

    public int init_user_status;
    public int init_room_status;
    public long begin_at;
    public long end_at;
    public long deadline_at;
    public String account_type;
    public List<String> playUrl;
    public List<User> users;

    /**
     * uid must not be null, since equals is called on it. A null users list or no match yields
     * true, and with duplicate ids the first matching user decides.
     */
    public boolean getCan_talk(String uid) {
        if (users != null) {
            for (User user : users) {
                if (uid.equals(user.user_id)) {
                    return user.can_talk;
                }
            }
        }
        return true;//默认能聊天
    }

    /**
     * 当前是否在灰度IM组内
     */
    public boolean isInIMGray(String uid) {
        // A null gray_list counts as not in the group, and a null uid throws.
        if (gray_list != null) {
            for (String item : gray_list) {
                if (uid.equals(item)) return true;
            }
        }
        return false;
    }

    public static class User implements Serializable {
        public String user_id;
        public boolean online;
        public boolean can_talk;
    }
}
