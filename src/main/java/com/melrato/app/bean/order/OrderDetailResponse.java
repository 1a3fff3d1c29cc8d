/*
 * Wraps one Order3 detail in the common ApiResponse fields.
 */
package com.melrato.app.bean.order;

import app.network.response.ApiResponse;

/**
 * 订单详情
 */
public class OrderDetailResponse extends ApiResponse {

    public Order3 data;
}
