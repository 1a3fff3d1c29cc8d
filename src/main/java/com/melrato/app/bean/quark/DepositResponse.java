/*
 * Deposit reply carrying the resulting quark transaction record in user_quark.
 */
package com.melrato.app.bean.quark;

import app.network.response.ApiResponse;

public class DepositResponse  extends ApiResponse{
    public QuarkTransaction user_quark;
}
