/*
 * Wraps the chosen category ids in one list field, so it serialises to a single-key object.
 */
package com.melrato.app.bean.class_center;

import java.io.Serializable;
import java.util.List;

/**
 * 保存用户选中的文章分类：{"type_ids":[1,2]}
 */
public class ArticleTypeRequest implements Serializable {

    public List<Integer> type_ids;

    public ArticleTypeRequest(List<Integer> type_ids) {
        this.type_ids = type_ids;
    }
}
