/*
 * Search result page holding current and a list of LiveClassSearchItem; getItems never returns
 * null, falling back to an immutable empty list that cannot be added to.
 */
package com.melrato.app.bean.live.new_api;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class LiveClassSearchResponse extends ApiResponse {

    public int current;
    public List<LiveClassSearchItem> items;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public List<LiveClassSearchItem> getItems() {
        return items == null ? Collections.<LiveClassSearchItem>emptyList() : items;
    }

    public void setItems(List<LiveClassSearchItem> items) {
        this.items = items;
    }

}
