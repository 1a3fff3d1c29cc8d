/*
 * Wraps a list of CouponHistory entries; getCoupons returns an immutable empty list instead of
 * null.
 */
package com.melrato.app.bean.coupon;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class CouponHistoryResponse extends ApiResponse {
    public List<CouponHistory> coupons;

    public List<CouponHistory> getCoupons() {
        return coupons == null ? Collections.emptyList() : coupons;
    }

    public void setCoupons(List<CouponHistory> coupons) {
        this.coupons = coupons;
    }
}
