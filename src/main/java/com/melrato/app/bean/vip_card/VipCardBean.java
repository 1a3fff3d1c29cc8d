/*
 * Gson-mapped response for a list of VIP cards, where the top-level "data" object holds a total
 * and a list of card entries. Each @SerializedName maps a snake_case JSON key to a camelCase
 * field. A Java field can therefore be renamed without changing parsing, as long as its annotation
 * keeps the JSON key. Getters and setters only read and write fields, with no validation or
 * conversion.
 */
package com.melrato.app.bean.vip_card;

import app.network.response.ApiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipCardBean extends ApiResponse {

    /**
     * Gson leaves this null when the JSON has no "data" key, so callers must check it before they
     * read total or list.
     */
    @SerializedName("data")
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Payload object that holds the server's total alongside the card entries.
     */
    public static class DataBean {

        /**
         * Read straight from JSON; nothing here ties it to list.size(), so the two are not kept in
         * step.
         */
        @SerializedName("total")
        public int total;
        /**
         * Null when the JSON has no "list" key; an empty JSON array gives an empty list.
         */
        @SerializedName("list")
        public List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * A single VIP card entry. Its numeric fields are Java ints, so a JSON number with a
         * fraction or outside int range makes Gson parsing fail.
         */
        public static class ListBean {

            /**
             * begin_at and end_at are kept as raw ints; no unit, time zone or conversion is
             * applied in this class.
             */
            @SerializedName("begin_at")
            public int beginAt;
            /**
             * Kept as the raw string from JSON with no parsing.
             */
            @SerializedName("course_belong")
            public String courseBelong;
            @SerializedName("end_at")
            public int endAt;
            /**
             * goods_type and vip_type are raw int codes whose values are not interpreted here.
             */
            @SerializedName("goods_type")
            public int goodsType;
            @SerializedName("id")
            public int id;
            /**
             * price is a raw int with no currency or scale applied here.
             */
            @SerializedName("price")
            public int price;
            @SerializedName("title")
            public String title;
            @SerializedName("user_id")
            public int userId;
            @SerializedName("vip_card_id")
            public int vipCardId;
            @SerializedName("vip_type")
            public int vipType;

            public int getBeginAt() {
                return beginAt;
            }

            public String getCourseBelong() {
                return courseBelong;
            }

            public int getEndAt() {
                return endAt;
            }

            public int getGoodsType() {
                return goodsType;
            }

            public int getId() {
                return id;
            }

            public int getPrice() {
                return price;
            }

            public String getTitle() {
                return title;
            }

            public int getUserId() {
                return userId;
            }

            public int getVipCardId() {
                return vipCardId;
            }

            public int getVipType() {
                return vipType;
            }

            public void setBeginAt(int beginAt) {
                this.beginAt = beginAt;
            }

            public void setCourseBelong(String courseBelong) {
                this.courseBelong = courseBelong;
            }

            public void setEndAt(int endAt) {
                this.endAt = endAt;
            }

            public void setGoodsType(int goodsType) {
                this.goodsType = goodsType;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public void setVipCardId(int vipCardId) {
                this.vipCardId = vipCardId;
            }

            public void setVipType(int vipType) {
                this.vipType = vipType;
            }
        }
    }
}
