/*
 * One page of live class list results: current is kept as received and getItems returns an
 * immutable empty list when items is null.
 */
package com.melrato.app.bean.live.new_api;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class LiveClassListResponse extends ApiResponse {

    public int current;
    public List<LiveClassLight> items;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public List<LiveClassLight> getItems() {
        return items == null ? Collections.<LiveClassLight>emptyList() : items;
    }

    public void setItems(List<LiveClassLight> items) {
        this.items = items;
    }


}
