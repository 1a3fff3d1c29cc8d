/*
 * Wraps an ApiResponse around a list of UserLiveClass entries, with a getter that never returns
 * null.
 */
package com.melrato.app.bean.live.new_api;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class UserLiveClassListResponse extends ApiResponse {
    public List<UserLiveClass> items;

    public List<UserLiveClass> getItems() {
        return items == null ? Collections.EMPTY_LIST : items;
    }

    public void setItems(List<UserLiveClass> items) {
        this.items = items;
    }
}
