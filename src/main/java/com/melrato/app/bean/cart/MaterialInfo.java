/*
 * Carries only an id and a display name, read through getters, for one cart entry.
 */
package com.melrato.app.bean.cart;

import java.io.Serializable;

/**
 * 购物车中的教材/福利
 */
public class MaterialInfo implements Serializable {

    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
