package com.melrato.app.network;

import com.melrato.app.activity.App;

import app.network.ServerConfig;
import app.util.SpUtil;

/**
 * The older names of the server addresses. Each one reads or stores the matching ServerConfig
 * address; only the forum address is kept here, under its own preference.
 */
public class ApiConfig {

    public static final String FORUM_URL = "https://forum.prod.example/";
    private static final String KEY_BASE_FORUM_URL = "base_forum_url";

    public static String getBaseUrl() {
        return ServerConfig.getApiUrl();
    }

    public static String getApiBaseUrl() {
        return ServerConfig.getApiUrl();
    }

    /**
     * The host the local exam answers are stored under.
     */
    public static String host() {
        return ServerConfig.getApiUrl();
    }

    /**
     * Question images are paths relative to the API base.
     */
    public static String getImageBaseUrl() {
        return ServerConfig.getResourceHost();
    }

    public static String imageBase() {
        return ServerConfig.getResourceHost();
    }

    public static void setApiBaseUrl(String url) {
        ServerConfig.setApiUrl(url);
    }

    public static String getPassportBaseUrl() {
        return ServerConfig.getPassportUrl();
    }

    public static void setPassportBaseUrl(String url) {
        ServerConfig.setPassportUrl(url);
    }

    public static String getLapiBaseUrl() {
        return ServerConfig.getLapiUrl();
    }

    public static void setLapiBaseUrl(String url) {
        ServerConfig.setLapiUrl(url);
    }

    public static String getLapiBackupBaseUrl() {
        return ServerConfig.getAlphaLapiUrl();
    }

    public static void setLapiBackupBaseUrl(String url) {
        ServerConfig.setAlphaLapiUrl(url);
    }

    public static void setLiveApiBaseUrl(String url) {
        ServerConfig.setImapiUrl(url);
    }

    /**
     * Like ServerConfig, release builds ignore a stored address.
     */
    public static String getForumBaseUrl() {
        if (App.getInstance().isRelease()) {
            return FORUM_URL;
        }
        return SpUtil.getString(App.getInstance(), KEY_BASE_FORUM_URL, FORUM_URL);
    }

    public static String getForumUrl() {
        return getForumBaseUrl();
    }

    public static void setForumBaseUrl(String url) {
        SpUtil.putString(App.getInstance(), KEY_BASE_FORUM_URL, url);
    }
}
