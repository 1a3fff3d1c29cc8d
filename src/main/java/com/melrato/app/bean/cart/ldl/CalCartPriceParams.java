/*
 * Request payload for a cart price calculation: a compute flag, the chosen coupon id, and the
 * goods list, where each item carries its goods id and type plus its activity id and type.
 */
package com.melrato.app.bean.cart.ldl;

import java.util.List;

public class CalCartPriceParams {

    public boolean compute;

    // 优惠券ID
    public int coupon_id;

    public List<Item> goods_items;

    public static class Item {

        public String goods_id;

        public int goods_type;

        public int activity_id;

        public int activity_type;

    }

}
