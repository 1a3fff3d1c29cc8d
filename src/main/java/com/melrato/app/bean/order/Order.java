/*
 * Models an order from the older list and detail APIs. The raw int fields state and product_type
 * come straight from JSON and are turned into enums on demand by getOrderState and getProductType.
 * setCancelState writes the raw code back, so later reads see Canceled. various holds the
 * per-class parts of a combined live order.
 */
package com.melrato.app.bean.order;

import java.io.Serializable;
import java.util.List;

/**
 * 订单（旧的订单列表与详情）。state 与 product_type 的取值见 State 与 ProductType；价格单位为元。
 */
public class Order implements Serializable {

    /**
     * state 的取值
     */
    public enum State {
        Init(0), Ordered(1), Payed(2), TimeOut(3), Refunded(4), ByRedeemCode(5), Canceled(6), ChangedClass(7), Refunding(8);

        public final int code;

        State(int code) {
            this.code = code;
        }

        /**
         * Linear search over the codes. An unknown code, e.g. 9, falls back to Init rather than
         * returning null.
         */
        public static State of(int code) {
            for (State state : values()) {
                if (state.code == code) {
                    return state;
                }
            }
            return Init;
        }
    }

    /**
     * product_type 的取值，与 Order3.ProductType 相同；MixLive 为多门直播课合报。
     */
    public enum ProductType {
        Unknown(0), OnlineClass(1), LiveClass(2), SubLiveClass(3), ZhixinCoin(4), MixLive(7);

        public final int code;

        ProductType(int code) {
            this.code = code;
        }

        /**
         * Unknown codes, including 5 and 6, which this enum lacks, map to Unknown.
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
    public int state;
    public int product_type;
    public String class_id;
    public String subject;
    public String live_subject;
    public String address_id;
    public String place;
    public int seat_x;
    public int seat_y;
    public float price;
    public float dec_quark;
    public long order_at;
    public long begin_at;
    public long end_at;
    public long deadline_at;
    public int can_refund;
    public int activity_type;
    public Order3.ActivityInfo activity_info;
    /**
     * Parts of a combined order; each part has its own price and refund flag.
     */
    public List<Variou> various;

    public State getOrderState() {
        return State.of(state);
    }

    public ProductType getProductType() {
        return ProductType.of(product_type);
    }

    /**
     * 本地把订单标为已取消
     */
    public void setCancelState() {
        state = State.Canceled.code;
    }

    public String getClassId() {
        return class_id;
    }

    public float getPrice() {
        return price;
    }

    /**
     * 抵扣的夸克数
     */
    public float getDec_quark() {
        return dec_quark;
    }

    public long getDeadline_at() {
        return deadline_at;
    }

    /**
     * Only the value 1 counts as refundable; any other value, including 0, does not.
     */
    public boolean canRefundForLive() {
        return can_refund == 1;
    }

    /**
     * 座位，seat_x 从 0 开始。
     */
    public String getSeatInfo() {
        // seat_y is printed as is and seat_x gets 1 added, so seat_y 3 and seat_x 0 give 第3排第1列.
        return String.format("第%s排第%s列", seat_y, seat_x + 1);
    }

    /**
     * 合报订单中的一门直播课
     */
    public static class Variou implements Serializable {
        public String subject;
        public String live_subject;
        public long begin_at;
        public long end_at;
        public int can_refund;
        public float price;

        public float getPrice() {
            return price;
        }
    }
}
