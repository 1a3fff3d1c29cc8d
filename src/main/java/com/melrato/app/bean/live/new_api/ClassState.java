/*
 * Integer state codes returned by LiveClassInfo.getClassState_ and mapped to labels in
 * getClassState.
 */
package com.melrato.app.bean.live.new_api;

public class ClassState {
    public static final int STATE_NO = 0;       //未开始
    public static final int STATE_LIVING = 1;   //进行中
    public static final int STATE_DONE = 2;     //已结束
    public static final int STATE_OVERTIME = 3;     //已过期
}
