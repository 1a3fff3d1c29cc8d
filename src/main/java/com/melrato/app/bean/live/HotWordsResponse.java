/*
 * Wraps the live-search hot words as a list of Items, each carrying one keywords string, alongside
 * the common ApiResponse fields.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 直播搜索的热词
 */
public class HotWordsResponse extends ApiResponse {

    public List<Items> items;

    public List<Items> getItems() {
        return items;
    }

    public static class Items implements Serializable {
        public String keywords;

        public String getKeywords() {
            return keywords;
        }
    }
}
