/*
 * Pairs one product id with its product type for an order request.
 */
package com.melrato.app.bean.order;

import java.io.Serializable;

/**
 * 下单的一件商品：product_type 3 为直播小课。
 */
public class OrderCreateItem implements Serializable {

    public String product_id;
    public int product_type;
}
