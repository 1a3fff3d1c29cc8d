/*
 * Two public fields, id and name, with no accessors or behaviour.
 */
package com.melrato.app.bean.data_download;

import java.io.Serializable;

/**
 * 我的资料中的一份
 */
public class MyRes implements Serializable {

    public int id;
    public String res_name;
}
