/*
 * Holds one quark transaction read from JSON. Amounts stay as text in price and original_amount,
 * so callers must parse them, and state is a string that is compared against "finish".
 */
package com.melrato.app.bean.quark;

import java.io.Serializable;

/**
 * 一笔夸克收支。price 为金额文本，正数为充值；state 为 "finish" 表示已完成；order_at 单位秒。
 */
public class QuarkTransaction implements Serializable {

    public int id;
    public String order_no;
    public String price;
    public String original_amount;
    public String operation;
    public String state;
    /**
     * In seconds, not milliseconds; multiply by 1000 before passing it to java.util.Date.
     */
    public long order_at;

    public int getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public String getOperation() {
        return operation;
    }

    public String getState() {
        return state;
    }

    public long getOrder_at() {
        return order_at;
    }
}
