/*
 * Response listing UTM tracking configurations, each with an id, the four UTM strings and a
 * numeric page type; the getter swaps a missing list for an immutable empty one.
 */
package com.melrato.app.bean.main;

import com.melrato.app.network.bean.BaseResponse;

import java.util.Collections;
import java.util.List;

public class UtmListBean extends BaseResponse {

    private List<UtmConfig> list;

    public List<UtmConfig> getList() {
        return list == null ? Collections.<UtmConfig>emptyList() : list;
    }

    public void setList(List<UtmConfig> list) {
        this.list = list;
    }

    public static class UtmConfig{

        /**
         * Stays 0 when the data gives no id.
         */
        public int id;
        /**utm_source 渠道标识*/
        public  String utm_source;
        /**utm_medium 渠道分类*/
        public  String utm_medium;
        /**utm_campaign 推广页面标识*/
        public  String utm_campaign;
        /**utm_content 推广详细介绍*/
        public  String utm_content;
        /**page_type 推广页面分类*/
        public  int page_type;
    }
}
