/*
 * Holds the list of coupon items together with number_limit. Its getter creates and stores a
 * mutable list when the field is null.
 */
package com.melrato.app.bean.coupon;

import app.network.response.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class CouponListResponse extends ApiResponse {
    public List<CouponContent> coupon_items;
    public int number_limit;

    /**
     * Unlike the other responses, stores a new ArrayList in the field, so later calls return that
     * same list and any additions persist in the object.
     */
    public List<CouponContent> getCoupon_items() {
        if(coupon_items == null){
            coupon_items = new ArrayList<>();
        }
        return coupon_items;
    }

    public int getNumber_limit() {
        return number_limit;
    }

    public void setCoupon_items(List<CouponContent> coupon_items) {
        this.coupon_items = coupon_items;
    }

    public void setNumber_limit(int number_limit) {
        this.number_limit = number_limit;
    }
}
