/*
 * Response whose data lists articles, each able to choose one of three cover image sizes by a
 * display type number.
 */
package com.melrato.app.bean.class_center;

import com.melrato.app.network.bean.BaseResponse;

import java.util.Collections;
import java.util.List;

public class ArticleResponse extends BaseResponse {

    private List<Data> data;

    public List<Data> getData() {
        // A null list becomes an immutable empty list, so callers can loop without null checks but
        // cannot add to the result.
        return data == null ? Collections.<Data>emptyList() : data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        public int id;
        public String title;

        public String cover_small_src;
        public String cover_medium_src;
        public String cover_large_src;

        public String subject_type;

        /**
         * 1 gives the large cover, 2 medium and 3 small; any other value, e.g. 0, returns an empty
         * string.
         */
        public String getDisplayImg(int display_type) {
            if (display_type == 1) {
                return cover_large_src;
            } else if (display_type == 2) {
                return cover_medium_src;
            } else if (display_type == 3) {
                return cover_small_src;
            } else {
                return "";
            }
        }
    }
}
