/*
 * Maps the chat emoticon config JSON to a list of ExpressionBean entries. Each entry pairs a key
 * such as [C01] with an image url, and both are read through getters.
 */
package com.melrato.app.bean.live;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天表情配置：{"expression":[{"key":"[C01]","url":"..."}]}
 */
public class Expression implements Serializable {

    public List<ExpressionBean> expression;

    public List<ExpressionBean> getExpression() {
        return expression;
    }

    public static class ExpressionBean implements Serializable {
        public String key;
        public String url;

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }
    }
}
