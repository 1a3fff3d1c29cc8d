/*
 * Exposes both places an order number can arrive in: the top-level order_no and data.order_no.
 * Callers read whichever one the called endpoint fills.
 */
package com.melrato.app.bean.order;

import app.network.response.ApiResponse;

import java.io.Serializable;

/**
 * 下单的结果。v1/Charge 的下单接口把订单号放在 order_no，lapi 的 v1/charge/create 放在 data.order_no。
 */
public class OrderCreateResponse extends ApiResponse {

    public String order_no;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        public String order_no;
    }
}
