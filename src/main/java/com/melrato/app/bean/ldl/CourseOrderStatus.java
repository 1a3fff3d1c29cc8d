/*
 * Holds the label text and color level computed for a class's enrollment.
 */
package com.melrato.app.bean.ldl;

public class CourseOrderStatus {

    //课程状态文字描述
    public String text = "";
    //0:正在热报或可提前报名,1:即将满员,2:名额已满或报名未开始
    public int colorState =0;

}
