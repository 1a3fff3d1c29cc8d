/*
 * Gift statistics list under data, with getNum looking a count up by name.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.List;

public class GiftStaticResponse extends ApiResponse {
    public Static data;

    public Static getData() {
        return data;
    }

    public void setData(Static data) {
        this.data = data;
    }

    /**
     * Scans statistics in order and returns the num of the first item whose name equals the code
     * argument, or 0 when none match. data, statistics and each item name must be non-null, or the
     * loop throws. For example, items (a, 3) and (b, 5) with code b return 5.
     */
    public int getNum(String code) {
        for (int i = 0; i < getData().getStatistics().size(); i++) {
            Item item = getData().getStatistics().get(i);
            if (item.getName().equals(code)) {
                return item.getNum();
            }
        }
        return 0;
    }

    public static class Static {
        public List<Item> statistics;

        public List<Item> getStatistics() {
            return statistics;
        }

        public void setStatistics(List<Item> statistics) {
            this.statistics = statistics;
        }
    }

    public static class Item implements Serializable {
        public String name;
        public String code;
        public int num;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

}
