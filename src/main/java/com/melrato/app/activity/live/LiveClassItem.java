/*
 * Adds to the empty LiveListItem marker the operations to name, filter and reload one module's
 * class list.
 */
package com.melrato.app.activity.live;

/**
 * 直播页中按模块（如“免费课”）列出课程的列表项，可按分类筛选后重新加载
 */
public interface LiveClassItem extends LiveListItem {

    String getModuleName();

    /**
     * @param categoryIds 逗号分隔的分类 id，空串表示不筛选
     */
    void setCategoryFilter(String categoryIds);

    void reload();
}
