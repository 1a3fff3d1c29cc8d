/*
 * Holds one page of contest items from an ApiResponse, together with paging numbers and the
 * server's current_time. getItems returns an immutable empty list when items is null.
 */
package com.melrato.app.bean.contest;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ContestListResponse extends ApiResponse {
    /**
     * current, last, before, next and total_pages are paging values copied as sent, with no checks
     * between them.
     */
    public int current;
    public int last;
    public int before;
    public int next;
    public int total_pages;
    public long current_time;
    public List<Item> items;

    public List<Item> getItems() {
        return items == null ? Collections.EMPTY_LIST : items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Each Item carries a contest's timing fields as long values, which can be compared with
     * current_time.
     */
    public class Item implements Serializable {
        public int id;
        public String title;
        public String brief;
        public int exam_time;
        public int exam_type;
        public long start_at;
        public long end_at;
        public long release_at;
        public int answer_num;
        public int answer_limit;
        public long online_at;
        public long offline_at;
    }

}
