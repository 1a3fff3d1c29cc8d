/*
 * Refund result that inherits every refund amount field and adds current_quark and a success flag,
 * each with a getter and setter.
 */
package com.melrato.app.bean.order;

public class OrderRefundResponse extends OrderRefundAmountResponse {

    public int current_quark;
    /**
     * Stays false when the reply has no succeed key, since Gson leaves primitives at their
     * default.
     */
    public boolean succeed;

    public int getCurrent_quark() {
        return current_quark;
    }

    public void setCurrent_quark(int current_quark) {
        this.current_quark = current_quark;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }
}
