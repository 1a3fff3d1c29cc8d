/*
 * Order list reply whose payload sits in a nested serializable Data object rather than on the
 * reply itself.
 */
package com.melrato.app.bean.order;

import com.google.gson.annotations.SerializedName;
import app.network.response.OfflineCacheResponse;

import java.io.Serializable;
import java.util.List;

public class OrderListResponse3 extends OfflineCacheResponse {
    public Data data;

    public static class Data implements Serializable {
        public int total;
        /**
         * Gson fills this from the JSON key "list", not "orders"; it is null if that key is
         * absent.
         */
        @SerializedName("list")
        public List<Order3> orders;

        /**
         * 未支付的订单数量
         */
        public int orders_unpaid;

        public int orders_charged;
    }
}
