/*
 * One page of quark transaction records together with the total page count.
 */
package com.melrato.app.bean.quark;

import app.network.response.ApiResponse;

import java.util.List;

public class QuarkTransactionResponse   extends ApiResponse {
    public int totalPage;
    public List<QuarkTransaction> user_quarks;
}
