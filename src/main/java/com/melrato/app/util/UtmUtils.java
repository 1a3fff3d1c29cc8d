package com.melrato.app.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melrato.app.activity.App;
import com.melrato.app.bean.main.UtmListBean;

import java.util.HashMap;

import app.util.SpUtil;

/**
 * utm parameters of the promotion pages, from the utm list MainActivity stores as "globalJson".
 */
public class UtmUtils {

    private static UtmUtils instance;

    public static UtmUtils getInstance() {
        if (instance == null) {
            instance = new UtmUtils();
        }
        return instance;
    }

    /**
     * The four utm fields of the entry for the page type; empty while the list is not loaded or
     * has no such entry.
     */
    public HashMap<String, Object> buildUtmMap(int pageType) {
        HashMap<String, Object> map = new HashMap<>();
        String json = SpUtil.getString(App.getInstance(), "globalJson", "");
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            UtmListBean bean = new Gson().fromJson(json, UtmListBean.class);
            if (bean == null) {
                return map;
            }
            for (UtmListBean.UtmConfig config : bean.getList()) {
                if (config.page_type == pageType) {
                    map.put("utm_source", config.utm_source);
                    map.put("utm_medium", config.utm_medium);
                    map.put("utm_campaign", config.utm_campaign);
                    map.put("utm_content", config.utm_content);
                    break;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return map;
    }
}
