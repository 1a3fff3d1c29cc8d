/*
 * Extends BaseResponse with a list of article categories. Each Data item compares by value, so
 * categories can be searched for or deduplicated in collections.
 */
package com.melrato.app.bean.class_center;

import com.melrato.app.network.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 文章分类
 */
public class ArticleTypeResponse extends BaseResponse {

    public List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * 一个分类。Two types are equal when both id and name match.
     */
    public static class Data implements Serializable {
        public int id;
        public String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Data)) return false;
            Data other = (Data) o;
            // Null names match each other, so two items with the same id and no name are equal.
            return id == other.id && (name == null ? other.name == null : name.equals(other.name));
        }

        @Override
        public int hashCode() {
            // Combines id and name the same way equals does, so equal items get equal hash codes;
            // id 3 with a null name gives 93.
            return 31 * id + (name == null ? 0 : name.hashCode());
        }
    }
}
