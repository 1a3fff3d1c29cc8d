/*
 * Carries the cached student details for an in-person class order. DataBean holds the class and
 * goods identifiers, the activity kind and the student's contact fields.
 */
package com.melrato.app.bean.offline;

import app.network.response.OfflineCacheResponse;

import java.io.Serializable;

/**
 * 面授课下单时缓存的学员信息（v1/charge/getCacheOfflineOrder）。DataBean 也是
 * cacheOfflineOrder 与下单接口的请求体。
 */
public class OfflineOrderResponse extends OfflineCacheResponse {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * class_id is an int here while goods_id is a String, matching the JSON types.
         */
        public int class_id;
        public String goods_id;
        public int goods_type;
        public int activity_id;
        /**
         * 0-普通，1-拼团，2-联报
         */
        public int activity_type;
        public String student_name;
        public String phone;
        public String school;
        public String grade;
        public String city;
    }
}
