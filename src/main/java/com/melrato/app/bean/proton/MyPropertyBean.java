/*
 * Models one page of the proton income and expense list. Data carries the total entry count and
 * the page's PropertyInfo rows, and each row has a title, a signed amount and a creation time.
 */
package com.melrato.app.bean.proton;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 质子收支明细（v3/userProperty/myProperty），分页；total 为明细总数。
 */
public class MyPropertyBean extends ApiResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        public int total;
        public List<PropertyInfo> list;

        public int getTotal() {
            return total;
        }

        public List<PropertyInfo> getList() {
            return list;
        }

        /**
         * 一条收支：changedNum 为变化的质子数，正数为收入；createdAt 单位秒。
         */
        public static class PropertyInfo implements Serializable {
            public String title;
            /**
             * A boxed Integer, so a missing amount stays null, and unboxing it directly would
             * throw a NullPointerException.
             */
            public Integer changedNum;
            public long createdAt;

            public String getTitle() {
                return title;
            }

            public Integer getChangedNum() {
                return changedNum;
            }

            public long getCreatedAt() {
                return createdAt;
            }
        }
    }
}
