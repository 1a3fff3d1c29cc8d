/*
 * Paged order list reply: current, last, before and next page numbers, total page count, counts of
 * unpaid and charged orders, and the page's orders.
 */
package com.melrato.app.bean.order;

import app.network.response.ApiResponse;

import java.util.List;

public class OrderListResponse2 extends ApiResponse{

    public int current;

    public int last;

    public int before;

    public int next;

    public int total_pages;

    //未支付的订单数量
    public int orders_unpaid;

    public int orders_charged;

    public List<Order2> orders;
}
