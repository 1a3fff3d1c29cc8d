/*
 * Holds one period's begin and end strings, as parsed by GoodsInfo.getTimeCycle.
 */
package com.melrato.app.bean.cart;

import java.io.Serializable;

public class TimeCycle implements Serializable {

    public String end_at;
    public String begin_at;
}
