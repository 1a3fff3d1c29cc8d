/*
 * Banner list reply whose entries are read from the JSON key item; getItem returns an immutable
 * empty list in place of null.
 */
package com.melrato.app.bean.live.new_api;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class LiveBannerResponse extends ApiResponse {

    @SerializedName("item")
    public List<Item> items;

    public List<Item> getItem() {
        return items == null ? Collections.<Item>emptyList() : items;
    }

    public void setItem(List<Item> items) {
        this.items = items;
    }

    /**
     * One banner entry; all fields are stored as received, with no parsing or checks.
     */
    public static class Item implements Serializable {

        public int id;
        public String img_href;
        public String img_src;
        public String class_id;
        public String product_name;

    }
}
