/*
 * Integer codes for a class session's state: preparing, ongoing, finished.
 */
package com.melrato.app.bean.offline;

public class ClassState {
    //preparing
    public static final int STATE_NO = 0;
    //上课中
    public static final int STATE_ING = 1;
    //下课
    public static final int STATE_DONE = 2;
}
