/*
 * Carries a cart price result: long original and cart totals, plus a map from string keys to
 * UnionMapItem entries with per-goods int prices.
 */
package com.melrato.app.bean.cart;

import app.network.response.ApiResponse;

import java.util.Map;

public class CalCartPriceResponse extends ApiResponse {

    public long original_price;
    public long cart_price;
    public Map<String,UnionMapItem> union_map;


    public static class UnionMapItem{
        public String union_id;
        public Map<String,Integer> goods_price;
        public int original_price;
        public int real_price;
    }

}
