/*
 * Describes a bundle of goods under a union_id: its class list, materials, prices, time window and
 * a discount given as a type and a value. List getters return an empty list when the list is
 * missing. getDiscountStr turns the discount fields into display text.
 */
package com.melrato.app.bean.live;

import com.melrato.app.bean.cart.GoodsInfo;
import com.melrato.app.bean.order.Order3;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.network.response.ApiResponse;
import app.util.PriceFormatter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class GetUnionResponse extends ApiResponse {

    public Data data;

    public static class Data implements Serializable {
        public long begin_at;
        public List<GoodsInfo> class_list;
        public String desp;
        @Expose
        public int real_price;
        public String title;
        public int total_price;
        public String union_id;
        /**
         * Accepts either materials_info or gift_list from JSON into this one field; serialization
         * writes materials_info.
         */
        @SerializedName(alternate = "gift_list", value = "materials_info")
        public List<Order3.MaterialInfo> materials_info;
        public int discount_type;
        public int discount_val;

        public int getDiscount_val() {
            return discount_val;
        }

        public void setDiscount_val(int discount_val) {
            this.discount_val = discount_val;
        }

        public int getDiscount_type() {
            return discount_type;
        }

        public void setDiscount_type(int discount_type) {
            this.discount_type = discount_type;
        }

        public long getEnd_at() {
            return end_at;
        }

        public void setEnd_at(long end_at) {
            this.end_at = end_at;
        }

        /**
         * Declared after its accessors; field order does not affect how Gson fills it.
         */
        public long end_at;

        public long getBegin_at() {
            return begin_at;
        }

        public void setBegin_at(long begin_at) {
            this.begin_at = begin_at;
        }

        /**
         * Callers get an immutable empty list when class_list is missing, so they must not add to
         * it.
         */
        public List<GoodsInfo> getClass_list() {
            return class_list == null ? Collections.emptyList() : class_list;
        }

        public void setClass_list(List<GoodsInfo> class_list) {
            this.class_list = class_list;
        }

        public String getDesp() {
            return desp;
        }

        public void setDesp(String desp) {
            this.desp = desp;
        }

        public int getReal_price() {
            return real_price;
        }

        public void setReal_price(int real_price) {
            this.real_price = real_price;
        }

        /**
         * discount_type 1 treats discount_val as tenths: 80 gives "8", and 85 gives "8.5" through
         * a one-decimal format in the default locale. Any other type shows discount_val as a
         * price, prefixed with PriceFormatter.SYMBOL.
         */
        public String getDiscountStr() {
            if (discount_type == 1) {
                if (discount_val % 10 == 0) {
                    return discount_val / 10 + "";
                } else {
                    return String.format("%.1f", (discount_val * 1.0f / 10.0f));
                }
            } else {
                return PriceFormatter.SYMBOL + PriceFormatter.format(discount_val);
            }
        }

        public int getTotal_price() {
            return total_price;
        }

        public void setTotal_price(int total_price) {
            this.total_price = total_price;
        }

        public String getUnion_id() {
            return union_id;
        }

        public void setUnion_id(String union_id) {
            this.union_id = union_id;
        }

        public List<Order3.MaterialInfo> getMaterials_info() {
            return materials_info == null ? Collections.emptyList() : materials_info;
        }

        public void setMaterials_info(List<Order3.MaterialInfo> materials_info) {
            this.materials_info = materials_info;
        }
    }
}
