package com.melrato.app.bean.main;

import app.network.response.ApiResponse;

import java.io.Serializable;

/**
 * 功能开关（v3/systemswitch/funcSwitch）：switch 1 为开，extra 为开关附带的 json 文本。
 */
public class SwitchBean extends ApiResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        /**
         * "switch" is a Java keyword, so the field has another name.
         */
        @com.google.gson.annotations.SerializedName("switch")
        public int switchValue;
        public String extra;

        public int getSwitch() {
            return switchValue;
        }

        public String getExtra() {
            return extra;
        }
    }
}
