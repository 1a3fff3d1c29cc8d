/*
 * Pair of proton counts, the user's and the one needed, read from the user_proton and need_proton
 * keys.
 */
package com.melrato.app.bean.learnmap;

import com.google.gson.annotations.SerializedName;

import app.network.response.ApiResponse;

public class LearnPriceResponse extends ApiResponse {
    /**
     * A missing key leaves its int field at 0.
     */
    @SerializedName("user_proton")
    public int userProton;
    @SerializedName("need_proton")
    public int needProton;

    public void setUserProton(int userProton) {
        this.userProton = userProton;
    }

    public void setNeedProton(int needProton) {
        this.needProton = needProton;
    }

    public int getUserProton() {
        return userProton;
    }

    public int getNeedProton() {
        return needProton;
    }
}
