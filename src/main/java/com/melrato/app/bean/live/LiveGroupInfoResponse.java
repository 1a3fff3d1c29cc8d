/*
 * Carries a group-buy info reply: the caller's group state in UserGroup and the list of GroupItem
 * entries.
 */
package com.melrato.app.bean.live;

import com.melrato.app.bean.offline.GroupItem;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class LiveGroupInfoResponse extends ApiResponse {

    public UserGroup user_group;
    public List<GroupItem> items;

    public List<GroupItem> getItems() {
        // Falls back to the shared Collections.EMPTY_LIST when items is null; that list is
        // immutable, so adding to the result throws UnsupportedOperationException.
        return items == null ? Collections.EMPTY_LIST : items;
    }

    /**
     * May return null; unlike getItems there is no fallback.
     */
    public UserGroup getUser_group() {
        return user_group;
    }

    public void setItems(List<GroupItem> items) {
        this.items = items;
    }

    public void setUser_group(UserGroup user_group) {
        this.user_group = user_group;
    }

    public static class UserGroup implements Serializable {
        public int order_state;
        public int group_state;
        public int group_num;
        public int group_id;
        public long group_end_at;
        public int group_price;
        public int rest_num;
    }
}
