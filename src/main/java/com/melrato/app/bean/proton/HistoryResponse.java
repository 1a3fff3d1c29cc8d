/*
 * Reply listing past records under a Data wrapper: a total kept as a string and a list of Item
 * entries. Each Item holds an order number, a number, price and version as strings, a channel, the
 * user id, and long timestamps for creation and charging. Every field is public and also reachable
 * through plain getters and setters, so Gson can fill the fields directly while callers use the
 * accessors. getData returns the wrapper unchanged, so a reply without a data key yields null
 * rather than an empty Data.
 */
package com.melrato.app.bean.proton;

import app.network.response.ApiResponse;

import java.util.List;

public class HistoryResponse extends ApiResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested, so Gson can build it without an enclosing HistoryResponse instance.
     */
    public static class Data {
        /**
         * Arrives as text; parse it before using it as a count, and expect null when the key is
         * absent.
         */
        public String total;
        /**
         * The getter returns this as is, so it is null when the JSON has no list, unlike the
         * empty-list guards in the question replies.
         */
        public List<Item> list;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<Item> getList() {
            return list;
        }

        public void setList(List<Item> list) {
            this.list = list;
        }
    }

    /**
     * Static nested for the same reason as Data; one entry per record in list.
     */
    public static class Item{
        public String number;
        /**
         * Long, wide enough for epoch milliseconds; zero when the key is missing.
         */
        public long charged_at;
        /**
         * Kept as text, so no rounding happens here; convert it before doing any arithmetic.
         */
        public String price;
        public String version;
        public String channel;
        public long created_at;
        public String order_no;
        public String user_id;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public long getCharged_at() {
            return charged_at;
        }

        public void setCharged_at(long charged_at) {
            this.charged_at = charged_at;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
