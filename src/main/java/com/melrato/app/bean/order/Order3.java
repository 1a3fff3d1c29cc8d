/*
 * Models an order from the newer list and detail APIs. The order splits into SubOrder items, which
 * may themselves hold Various lessons and MaterialInfo gifts. Raw ints are mapped to ProductType
 * through of, which falls back to Unknown. ActivityInfo is also used by Order and Order2.
 * SubOrder.getTimeCycle parses the JSON time_cycle text with Gson to summarise class hours.
 */
package com.melrato.app.bean.order;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrato.app.bean.cart.TimeCycle;
import com.melrato.app.bean.live.GetUnionResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 订单（订单列表与订单详情）。various 为子订单；state：1-待支付，2-已支付，3-已超时，4-已退款，
 * 5-兑换码支付，6-已取消，8-退款中。价格单位为分。
 */
public class Order3 implements Serializable {

    /**
     * product_type 的取值
     */
    public enum ProductType {
        Unknown(0), OnlineClass(1), LiveClass(2), SubLiveClass(3), ZhixinCoin(4), OfflineClass(5), MixRoomAndBoard(6), MultiOrder(7);

        public final int code;

        ProductType(int code) {
            this.code = code;
        }

        /**
         * Linear scan; an unlisted code such as 8 returns Unknown, never null.
         */
        public static ProductType of(int code) {
            for (ProductType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    public String order_no;
    public String title;
    public int state;
    public int product_type;
    /**
     * Amounts are integers in fen, unlike the float yuan prices in Order.
     */
    public int total_price;
    public int real_price;
    public int coupon_price;
    public long order_at;
    public long charge_at;
    public String channel;
    public String payment_no;
    public AddressSnapshot address_snapshot;
    public List<GetUnionResponse.Data> union_info;
    public List<SubOrder> various;

    public ProductType getProductType() {
        return ProductType.of(product_type);
    }

    /**
     * 下单时的收货地址
     */
    public static class AddressSnapshot implements Serializable {
        public String receiver;
        public String mobile;
        public String province;
        public String city;
        public String district;
        public String address;
    }

    /**
     * 拼团信息：state 1-拼团中，2-拼团成功，3-拼团失败
     */
    public static class ActivityInfo implements Serializable {
        public int group_id;
        public int state;
    }

    /**
     * 子订单，即订单中的一门课程（或一项费用）
     */
    public static class SubOrder implements Serializable {
        public String order_no;
        public String subject;
        public int state;
        public int product_type;
        public String goods_id;
        public int goods_type;
        public String class_id;
        public int class_type;
        public int real_price;
        public int coupon_price;
        public int refund_money;
        public int can_refund;
        public int have_materials;
        public int subclasses_count;
        public int activity_type;
        public int activity_id;
        public ActivityInfo activity_info;
        public long begin_at;
        public long end_at;
        public long deadline_at;
        public long in_cart_at;
        public long charge_at;
        public String channel;
        public String place;
        public int seat_x;
        public int seat_y;
        public String cycle;
        public String time_cycle;
        public List<MaterialInfo> material_info;
        /**
         * Lessons within this sub-order, each with only a subject and a start time.
         */
        public List<Various> various;

        public ProductType getProductType() {
            return ProductType.of(product_type);
        }

        public int getOrderState() {
            return state;
        }

        /**
         * True only when can_refund is exactly 1.
         */
        public boolean canRefundForLive() {
            return can_refund == 1;
        }

        /**
         * 座位，seat_x 从 0 开始。
         */
        public String getSeatInfo() {
            // Same format as Order.getSeatInfo: seat_y 2 and seat_x 4 give 第2排第5列.
            return String.format("第%s排第%s列", seat_y, seat_x + 1);
        }

        /**
         * 上课时段：第一段的开始到最后一段的结束，如 "9:00-16:00"；无周期时为空。
         */
        public String getTimeCycle() {
            // Skips parsing when cycle is the literal 无周期 or time_cycle is null or empty; both
            // cases end in the empty string.
            if (!"无周期".equals(cycle) && !TextUtils.isEmpty(time_cycle)) {
                // Parses a JSON array of TimeCycle objects. Gson throws on malformed text, and
                // that exception propagates to the caller.
                List<TimeCycle> cycles = new Gson().fromJson(time_cycle, new TypeToken<List<TimeCycle>>() {
                }.getType());
                // Guards against a null result, such as from the text "null", and against an empty
                // array; both fall through to the empty string.
                if (cycles != null && cycles.size() > 0) {
                    // Uses only the first begin_at and the last end_at and ignores gaps, so
                    // segments 9:00-12:00 and 13:00-16:00 give 9:00-16:00.
                    return cycles.get(0).begin_at + "-" + cycles.get(cycles.size() - 1).end_at;
                }
            }
            return "";
        }
    }

    /**
     * 子订单中的一节课
     */
    public static class Various implements Serializable {
        public String subject;
        public long begin_at;
    }

    /**
     * 随课程赠送的教材/福利
     */
    public static class MaterialInfo implements Serializable {
        public int material_id;
        public String name;
        public int quantity;
    }
}
