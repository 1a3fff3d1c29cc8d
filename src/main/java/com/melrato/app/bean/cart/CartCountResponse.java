/*
 * Response holding one int, cart_count, alongside the ApiResponse fields.
 */
package com.melrato.app.bean.cart;

import app.network.response.ApiResponse;

public class CartCountResponse extends ApiResponse {

    public int cart_count;
}
