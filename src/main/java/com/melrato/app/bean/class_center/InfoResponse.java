/*
 * Response holding three lists, carousel images, articles and recommended classes, filled by Gson,
 * with SerializedName mapping JSON keys that differ from the field names. Each getter replaces a
 * missing list with an immutable empty one, so readers never see null through it. Images, Article
 * and RecommendClass share the nested AdUtmConfig type for tracking parameters, and RecommendClass
 * nests ClassInfo, which keeps its own null-safe lists of teachers and labels. The nested types
 * all implement Serializable, so a whole entry can be Java-serialized along with its nested config
 * objects.
 */
package com.melrato.app.bean.class_center;

import com.google.gson.annotations.SerializedName;

import com.melrato.app.bean.cart.Teachers_info;
import com.melrato.app.network.bean.BaseResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class InfoResponse extends BaseResponse {

    /**
     * Filled from the JSON key "cycleplays"; being public, code can read null here directly and
     * bypass the getter's empty-list fallback.
     */
    @SerializedName("cycleplays")
    public List<Images> images;

    private List<Article> articles;
    /**
     * Filled from the JSON key "recommend_class".
     */
    @SerializedName("recommend_class")
    private List<RecommendClass> recommendClass;

    public List<Article> getArticles() {
        return articles == null ? Collections.<Article>emptyList() : articles;
    }

    public List<Images> getImages() {
        return images == null ? Collections.<Images>emptyList() : images;
    }

    public List<RecommendClass> getRecommendClass() {
        return recommendClass == null ? Collections.<RecommendClass>emptyList() : recommendClass;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public void setImages(List<Images> images) {
        this.images = images;
    }

    public void setRecommendClass(List<RecommendClass> recommendClass) {
        this.recommendClass = recommendClass;
    }

    public static class Images implements Serializable {
        public int id;
        public int class_id;
        public String title;
        public String img_src;
        public String img_href;
        public String subject_type;
        /**
         * This nested type is reused by Article and RecommendClass, so changing its fields alters
         * all three mappings.
         */
        public AdUtmConfig ad_utm_config;

        public static class AdUtmConfig implements Serializable {
            public String utm_source;
            public String utm_medium;
            public String utm_campaign;
            public String type;
            public String utm_content;
        }
    }

    public static class Article implements Serializable {
        public int id;
        public String title;
        public String img_src;
        public String subject_type;

        /**
         * The JSON counts "collection" and "thumb_up" land in collect and like.
         */
        @SerializedName("collection")
        public  int collect;

        @SerializedName("thumb_up")
        public  int like;

        @SerializedName("sub_title")
        public String subtitle;

        public String img_href;

        public InfoResponse.Images.AdUtmConfig ad_utm_config;

        /**
         * Stored as an int flag from "is_top" and exposed only through getIsTop.
         */
        @SerializedName("is_top")
        private int isTop;
        /**
         * Any nonzero value, negatives included, reads as true; a missing key leaves 0 and reads
         * as false, so the boxed result is never null.
         */
        public Boolean getIsTop() {
            return isTop != 0;
        }

        /**
         * Accepts any int: 0 clears the top flag, every other value sets it.
         */
        public void setTop(int top) {
            isTop = top;
        }

    }

    public static class RecommendClass implements Serializable {
        /**
         * Starts with a fixed, non-null image address that stays until deserialization or code
         * assigns another value.
         */
        public String app_img_url = "https://lanhu.oss-cn-beijing.aliyuncs.com/SketchPng1fd8c820729815594ca32583af0451f7bab752fd4381d14ff0c420a3d68b2589";
        public int id;

        public String subject_type;

        public String img_url;

        public int class_id;

        public String href;

        public int rank_sort;

        public String ad_name;

        public Images.AdUtmConfig ad_utm_config;

        public ClassInfo class_info;


        public static class ClassInfo implements Serializable{

            public int bj_can_see;

            public int sort;

            public String module_name;

            public String cover;

            public String desp;

            public String subject_type;

            public String subject;

            public int subclass_count;

            public String teachers;

            public int term_of_validity;

            public int type;

            public long goods_id;

            public int goods_type;

            public int need_address;

            public int begin_at;

            public int begin_mail_at;

            public int end_at;

            public int class_end_time;

            public String course_belong;

            public String course_object;

            public String ad_pic;

            public int is_allot_ap;

            public int adCid;

            public int if_overdue;

            public int clasno_id;

            public int class_id;

            public int ordered;

            public int price;

            public int online;

            private List<Teachers_info> teachers_info;

            public List<Teachers_info> getTeachers_info() {

                // Null-safe like the outer getters; the empty result is immutable.
                return teachers_info == null ? Collections.<Teachers_info>emptyList() : teachers_info;
            }

            public void setTeachers_info(List<Teachers_info> teachers_info) {
                this.teachers_info = teachers_info;
            }

            public static class Labels implements Serializable {
                public int id;

                public String label_name;
            }

            private List<Labels> labels;

            public List<Labels> getLabels() {
                // Same fallback as the teacher list: a missing labels array yields an immutable
                // empty list.
                return labels == null ? Collections.<Labels>emptyList() : labels;
            }

            public void setLabels(List<Labels> labels) {
                this.labels = labels;
            }
        }
    }

}
