/*
 * Response holding two int switch values alongside the ApiResponse fields.
 */
package com.melrato.app.bean.cart;

import app.network.response.ApiResponse;

public class CartSwitchResponse extends ApiResponse {

    public int cart_switch_union;
    public int cart_switch;
}
