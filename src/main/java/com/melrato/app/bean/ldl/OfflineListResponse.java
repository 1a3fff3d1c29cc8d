/*
 * Wraps one page of offline class items with its page position, current_page and total_pages.
 * getData on the inner Data swaps a null list for an empty one, so callers can iterate without a
 * null check.
 */
package com.melrato.app.bean.ldl;

import app.network.response.OfflineCacheResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class OfflineListResponse extends OfflineCacheResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
    /**
     * Non-static inner class, so each Data keeps a reference to its enclosing response and
     * serializing it writes that response too.
     */
    public class Data implements Serializable{

        public int current_page;
        public int total_pages;
        public List<OfflineClassItem> data;
        public int getCurrent_page() {
            return current_page;
        }
        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }

        /**
         * A null list becomes the shared immutable empty list, so adding to the result throws.
         */
        public List<OfflineClassItem> getData() {
            return null == data ? Collections.EMPTY_LIST : data;
        }

        public void setData(List<OfflineClassItem> data) {
            this.data = data;
        }

    }

}
