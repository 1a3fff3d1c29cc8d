/*
 * Wraps an ApiResponse around a list of LiveSubClassLight entries.
 */
package com.melrato.app.bean.live.new_api;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class LiveSubClassListResponse extends ApiResponse {
    public List<LiveSubClassLight> items;

    public List<LiveSubClassLight> getItems() {
        // A null list comes back as the shared immutable empty list, so callers can iterate freely
        // but cannot add.
        return items == null ? Collections.EMPTY_LIST : items;
    }

    public void setItems(List<LiveSubClassLight> items) {
        this.items = items;
    }
}
