/*
 * Records one used coupon with its code, use time, module, subject and price. The price is stored
 * raw and divided by 100 only in getPrice.
 */
package com.melrato.app.bean.coupon;

import java.io.Serializable;

public class CouponHistory implements Serializable {
    public String code;
    public long used_at;
    public String module;
    public float price;
    public String subject;

    public String getCode() {
        return code;
    }

    public String getModule() {
        return module;
    }

    /**
     * Divides by 100 in float arithmetic, so a stored 500 returns 5.0.
     */
    public float getPrice() {
        return price / 100;
    }

    public String getSubject() {
        return subject;
    }

    public long getUsed_at() {
        return used_at;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Stores the raw amount as given, so it should be in the same units that getPrice divides.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUsed_at(long used_at) {
        this.used_at = used_at;
    }

    /**
     * Shows the undivided price field.
     */
    @Override
    public String toString() {
        return "CouponHistory{" +
                "code='" + code + '\'' +
                ", used_at=" + used_at +
                ", module='" + module + '\'' +
                ", price=" + price +
                ", subject='" + subject + '\'' +
                '}';
    }
}
