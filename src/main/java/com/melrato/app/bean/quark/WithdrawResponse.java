/*
 * Withdrawal reply giving the current quark count and the changed amount.
 */
package com.melrato.app.bean.quark;

import app.network.response.ApiResponse;

public class WithdrawResponse extends ApiResponse{
    public int current_quark;
    public int changed_quark;
}
