/*
 * Order-creation payload: the class id, the price text and the products to buy, plus an Extra
 * block for activity and address details.
 */
package com.melrato.app.bean.order;

import java.io.Serializable;
import java.util.List;

/**
 * 下单信息，以 json 传给订单确认页与下单接口。
 */
public class OrderCreateProductInfo implements Serializable {

    public String class_id;
    public String price;
    public List<OrderCreateItem> products_info;
    /**
     * Created with the object and never null afterwards, so extra.activity_type can be set without
     * a check.
     */
    public Extra extra = new Extra();

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProducts_info(List<OrderCreateItem> products_info) {
        this.products_info = products_info;
    }

    /**
     * activity_type 1 为拼团；address_id 为收货地址，0 表示无。
     */
    public static class Extra implements Serializable {
        public int activity_id;
        public int activity_type;
        public int address_id;
    }
}
