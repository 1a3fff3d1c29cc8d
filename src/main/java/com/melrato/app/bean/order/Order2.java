/*
 * Minimal order view read after payment. getOrderState returns the raw state int without mapping
 * it to an enum.
 */
package com.melrato.app.bean.order;

import java.io.Serializable;

/**
 * 支付后查询到的订单；state 2 为已支付。activity_type 1 为拼团订单。
 */
public class Order2 implements Serializable {

    public String order_no;
    public int state;
    public int product_type;
    public int activity_type;
    public Order3.ActivityInfo activity_info;

    public int getOrderState() {
        return state;
    }
}
