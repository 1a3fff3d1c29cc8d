/*
 * Refund categories, each pairing a numeric key from 1 to 4 with a Chinese display name that
 * getName returns.
 */
package com.melrato.app.bean.order;

import java.io.Serializable;

//退款类型
public enum RefundType  implements Serializable {

    REFUND_LIVE(1,"直播课退款"),
    REFUND_CAMP(2,"冬/夏令营退款"),
    REFUND_SHISU(3,"食宿费退款"),
    REFUND_EXP(4,"实验课退款");

    /**
     * Finding the constant for a number means scanning values() and comparing key.
     */
    public int key;

    public String name;

    RefundType(int key,String name) {
        this.key=key;
        this.name=name;
    }

    public String getName() {
        return name;
    }
}
