/*
 * Extends ApiResponse with one page of downloadable items plus the page counters. Each Item has
 * getters only, except done, whose setter lets code update the purchase text locally.
 */
package com.melrato.app.bean.data_download;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 资料列表，分页
 */
public class DataListResponse extends ApiResponse {

    public List<Item> reslist;
    public int totalPage;
    /**
     * Compare this with totalPage to decide whether more pages remain.
     */
    public int currentPage;

    public List<Item> getReslist() {
        return reslist;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 一份资料：date 为开放下载的时间（秒），proton 为所需质子，done 为 "已购买" 或 "未购买"。
     */
    public static class Item implements Serializable {
        public int id;
        public String res_name;
        /**
         * This is in seconds, so multiply by 1000 for Java millisecond time.
         */
        public long date;
        public int proton;
        public String done;

        public int getId() {
            return id;
        }

        public String getRes_name() {
            return res_name;
        }

        public long getDate() {
            return date;
        }

        public int getProton() {
            return proton;
        }

        public String getDone() {
            return done;
        }

        public void setDone(String done) {
            this.done = done;
        }
    }
}
