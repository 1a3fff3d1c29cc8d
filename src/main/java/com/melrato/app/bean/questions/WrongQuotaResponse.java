/*
 * Reports usage of the wrong-question book. Item holds the used count and the total, so the
 * remaining quota is total_num minus num.
 */
package com.melrato.app.bean.questions;

import app.network.response.ApiResponse;

import java.io.Serializable;

/**
 * 错题本额度：num 为已用，total_num 为总数。
 */
public class WrongQuotaResponse extends ApiResponse {

    public Item item;

    public Item getItem() {
        return item;
    }

    public static class Item implements Serializable {
        public int num;
        public int total_num;
    }
}
