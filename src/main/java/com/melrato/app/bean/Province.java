/*
 * Holds one province name for a location list.
 */
package com.melrato.app.bean;

import java.io.Serializable;

/**
 * 省份（学校所在地列表）
 */
public class Province implements Serializable {

    public String name;

    public String getName() {
        return name;
    }
}
