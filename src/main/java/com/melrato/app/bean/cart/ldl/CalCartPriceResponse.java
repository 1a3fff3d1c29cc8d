/*
 * Response model for a cart price calculation, in which DataBean holds the original and cart
 * totals, the applied coupon id, per-goods discounts and union price groups, and each discount can
 * break down into chapter prices. The list getters on DataBean turn a null field into an empty
 * list, so callers can iterate without checks. ChapterInfoBean can rebuild its list with Gson from
 * a JSON string stored under a key, and falls back to an empty list when parsing fails.
 * GoodsDiscountsBean has the same shape as GoodsDiscount, but uses an int goods id and has no
 * coupon id.
 */
package com.melrato.app.bean.cart.ldl;

import app.network.response.OfflineCacheResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CalCartPriceResponse extends OfflineCacheResponse {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Per-goods pricing results; read them through getGoods_discounts rather than the field,
         * since the field may be null.
         */
        public List<CalCartPriceResponse.GoodsDiscount> goods_discounts;

        public List<UnionMapItem> union_list;

        /**
         * Unlike the two lists, this map has no getter that replaces null, so callers must check
         * it themselves.
         */
        public Map<String, UnionMapItem> union_map;

        // 订单的原价
        public int original_price;

        // 购物车结算的价格
        public int cart_price;

        // 被使用的优惠券Id
        public int coupon_id;

        public List<CalCartPriceResponse.GoodsDiscount> getGoods_discounts() {
            // Collections.emptyList is immutable, so adding to the returned list throws
            // UnsupportedOperationException when the field was null; copy it first if it must be
            // modified.
            return goods_discounts == null ? Collections.emptyList() : goods_discounts;
        }

        public List<UnionMapItem> getUnion_list() {
            return union_list == null ? Collections.emptyList() : union_list;
        }

        public void setGoods_discounts(List<CalCartPriceResponse.GoodsDiscount> goods_discounts) {
            this.goods_discounts = goods_discounts;
        }

        public void setUnion_list(List<UnionMapItem> union_list) {
            this.union_list = union_list;
        }

    }


    public static class GoodsDiscount implements Serializable {

        /**
         * A long here while the request item's goods_id is a String, so matching a discount to a
         * request item needs a conversion.
         */
        public long goods_id;

        // 商品实际应支付的价格
        public int real_price;

        // 商品的原价
        public int original_price;

        public List<CalCartPriceResponse.ChapterInfoBean> chapter_info;

        public int product_type;

        public int activity_id;

        public int activity_type;

        public int coupon_id;

        /**
         * Returns the field as is; only the setter replaces null, so a value assigned straight to
         * the public field can still come back null.
         */
        public List<ChapterInfoBean> getChapter_info() {
            return chapter_info;
        }

        public void setChapter_info(List<ChapterInfoBean> chapter_info) {
            this.chapter_info = chapter_info == null ? Collections.emptyList() : chapter_info;
        }
    }

    public static class UnionMapItem {
        public String union_id;
        public int real_price;
        public int original_price;
        /**
         * Maps a string key to an integer price; the map itself is not null-checked anywhere here.
         */
        public Map<String, Integer> goods_price;
    }

    public static class ChapterInfoBean implements Serializable {
        public int chapter_id;

        public int subclass_id;

        public int product_type;

        public int original_price;

        public int real_price;

        // 从JSON对象中按键读取章节信息列表，解析失败时返回空列表
        public static List<ChapterInfoBean> arrayChapterInfoBeanFromData(String str, String cacheKey) {
            // str must parse as a JSON object; a missing key or malformed text raises
            // JSONException or JsonParseException, which is logged and answered with a new empty
            // list. Every path returns a new mutable ArrayList. For example, str
            // {"k":"[{\"chapter_id\":7}]"} with cacheKey "k" yields one bean whose chapter_id is
            // 7.
            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<CalCartPriceResponse.ChapterInfoBean>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<CalCartPriceResponse.ChapterInfoBean> arrayList = gson.fromJson(jsonObject.getString(cacheKey), listType);
                // Gson returns null for empty input, so null is replaced by an empty list here.
                return arrayList == null ? new ArrayList<>() : arrayList;
            } catch (JSONException | JsonParseException ex) {
                ex.printStackTrace();
            }
            return new ArrayList<>();
        }

        public int getChapter_id() {
            return chapter_id;
        }

        public int getOriginal_price() {
            return original_price;
        }

        public int getProduct_type() {
            return product_type;
        }

        public int getReal_price() {
            return real_price;
        }

        public int getSubclass_id() {
            return subclass_id;
        }

        public void setChapter_id(int chapter_id) {
            this.chapter_id = chapter_id;
        }

        public void setOriginal_price(int original_price) {
            this.original_price = original_price;
        }

        public void setProduct_type(int product_type) {
            this.product_type = product_type;
        }

        public void setReal_price(int real_price) {
            this.real_price = real_price;
        }

        public void setSubclass_id(int subclass_id) {
            this.subclass_id = subclass_id;
        }
    }

    public static class GoodsDiscountsBean {

        /**
         * An int here, while GoodsDiscount uses a long for the same field.
         */
        public int goods_id;
        // 商品实际应支付的价格
        public int real_price;
        // 商品的原价
        public int original_price;

        public List<ChapterInfoBean> chapter_info;

        public int product_type;

        public int activity_id;

        public int activity_type;

        public int getActivity_id() {
            return activity_id;
        }

        public int getActivity_type() {
            return activity_type;
        }

        public List<ChapterInfoBean> getChapter_info() {
            return chapter_info;
        }

        public int getGoods_id() {
            return goods_id;
        }

        public int getOriginal_price() {
            return original_price;
        }

        public int getProduct_type() {
            return product_type;
        }

        public int getReal_price() {
            return real_price;
        }

        public void setActivity_id(int activity_id) {
            this.activity_id = activity_id;
        }

        public void setActivity_type(int activity_type) {
            this.activity_type = activity_type;
        }

        public void setChapter_info(List<ChapterInfoBean> chapter_info) {
            // Unlike GoodsDiscount.setChapter_info, this stores null as given.
            this.chapter_info = chapter_info;
        }

        public void setGoods_id(int goods_id) {
            this.goods_id = goods_id;
        }

        public void setOriginal_price(int original_price) {
            this.original_price = original_price;
        }

        public void setProduct_type(int product_type) {
            this.product_type = product_type;
        }

        public void setReal_price(int real_price) {
            this.real_price = real_price;
        }
    }
}
