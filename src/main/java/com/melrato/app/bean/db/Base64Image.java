package com.melrato.app.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 本地保存的 base64 图片（LitePal）：key 为图片的标识，base64Str 为 data:image/*;base64,... 文本。
 */
public class Base64Image extends DataSupport {

    public String key;
    public String base64Str;

    public String getBase64Str() {
        return base64Str;
    }
}
