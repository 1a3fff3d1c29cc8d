/*
 * Response whose single, possibly null data object carries four UTM tracking strings: source,
 * medium, campaign and content.
 */
package com.melrato.app.bean.class_center;

import com.melrato.app.network.bean.BaseResponse;

public class SalesUtmResponse extends BaseResponse {

    public UtmConfig data;

    public static class UtmConfig{

        public String utm_source;

        public String utm_medium;

        public String utm_campaign;

        public String utm_content;
    }
}
