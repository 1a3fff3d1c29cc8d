package com.melrato.app.bean.questions;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.Map;

/**
 * 各知识点的错题数：item 以知识点 id 为键。
 */
public class WrongQuestionTreeResponse extends ApiResponse {

    public Map<String, Integer> item;

    /**
     * Never null; a missing map gives the shared immutable empty map.
     */
    public Map<String, Integer> getItem() {
        return item == null ? Collections.<String, Integer>emptyMap() : item;
    }
}
