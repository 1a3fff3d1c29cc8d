/*
 * Wraps an ApiResponse around a list of search items and a current value.
 */
package com.melrato.app.bean.live.new_api;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class LiveSubClassSearchResponse extends ApiResponse {
    public int current;
    public List<LiveSubClassSearchItem> items;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public List<LiveSubClassSearchItem> getItems() {
        // A null list comes back as the shared immutable empty list rather than null.
        return items == null ? Collections.EMPTY_LIST : items;
    }

    public void setItems(List<LiveSubClassSearchItem> items) {
        this.items = items;
    }
}
