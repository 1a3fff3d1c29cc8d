/*
 * Response model for an ad, where Ad holds its id, class id, type, subject type, product name,
 * begin, end and creation times, image source and link, is_deleted value, separate tablet and
 * phone images, and the ad_utm_config string map. Both Ad and ImgSrcJson are Serializable, so a
 * whole ad can be written with Java serialization.
 */
package com.melrato.app.bean.class_center;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Map;

public class AdResponse extends ApiResponse {

    public Ad ad;

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    /**
     * Java serialization needs every non-transient field to be serializable, which is why
     * ImgSrcJson also implements Serializable; ad_utm_config only serializes if its runtime Map
     * type does.
     */
    public static class Ad implements Serializable {

        /**
         * begin_at and end_at are longs with no range check here, so nothing ensures begin_at
         * comes before end_at.
         */
        public long begin_at;

        public int class_id;

        public long created_at;

        public long end_at;

        public int id;

        public String img_href;

        public String img_src;

        /**
         * An int rather than a boolean, passed through unchanged by its getter and setter.
         */
        public int is_deleted;

        public String product_name;

        public String subject_type;

        public int type;

        /**
         * Tablet and phone images of a splash ad (PosterActivity).
         */
        public ImgSrcJson img_src_json;

        /**
         * Returned as is by its getter, so callers must handle a null map.
         */
        public Map<String, String> ad_utm_config;

        public ImgSrcJson getImg_src_json() {
            // Returned without a null check, so callers picking the tablet or phone image must
            // handle a null value.
            return img_src_json;
        }

        public Map<String, String> getAd_utm_config() {
            return ad_utm_config;
        }

        public static class ImgSrcJson implements Serializable {
            public String android_pad_img;
            public String android_phone_img;
        }

        public long getBegin_at() {
            return begin_at;
        }

        public int getClass_id() {
            return class_id;
        }

        public long getCreated_at() {
            return created_at;
        }

        public long getEnd_at() {
            return end_at;
        }

        public int getId() {
            return id;
        }

        public String getImg_href() {
            return img_href;
        }

        public String getImg_src() {
            return img_src;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getSubject_type() {
            return subject_type;
        }

        public int getType() {
            return type;
        }

        public void setBegin_at(long begin_at) {
            this.begin_at = begin_at;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setEnd_at(long end_at) {
            this.end_at = end_at;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg_href(String img_href) {
            this.img_href = img_href;
        }

        public void setImg_src(String img_src) {
            this.img_src = img_src;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setSubject_type(String subject_type) {
            this.subject_type = subject_type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
