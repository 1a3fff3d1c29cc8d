/*
 * Question count reply: each entry of questions_count is an int array, so the JSON is an array of
 * number arrays, for example [[1,5],[2,3]] gives two arrays of length two.
 */
package com.melrato.app.bean.questions;

import com.google.gson.annotations.SerializedName;
import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

/**
 * 题目数量
 */
public class QuestionsCountResponse extends ApiResponse{

    @SerializedName("questions_count")
    public List<int[]> qusetionsCount;

    public List<int[]> getQusetionsCount() {
        // Falls back to an immutable empty list when the key is missing; array lengths are not
        // checked.
        return qusetionsCount == null ? Collections.emptyList() : qusetionsCount;
    }

    public void setQusetionsCount(List<int[]> qusetionsCount) {
        this.qusetionsCount = qusetionsCount;
    }
}
