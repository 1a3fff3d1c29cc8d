/*
 * One page of old-style Order records, with the current page and the total page count.
 */
package com.melrato.app.bean.order;

import app.network.response.ApiResponse;

import java.util.List;

/**
 * 订单列表，分页
 */
public class OrderListResponse extends ApiResponse {

    public int current;

    public int total_pages;

    public List<Order> orders;
}
