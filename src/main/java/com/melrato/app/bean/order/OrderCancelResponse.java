package com.melrato.app.bean.order;

import app.network.response.ApiResponse;

/**
 * 取消订单的结果
 */
public class OrderCancelResponse extends ApiResponse {
}
