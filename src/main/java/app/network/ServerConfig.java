/*
 * Resolves the base URL for each backend. Release builds always return the fixed ApiClient
 * constants. Other builds return a URL stored in preferences and fall back to a constant when none
 * is saved. The setters only write preferences, so they affect non-release builds alone, and a
 * Retrofit already cached in ApiClient keeps its old base until it is reset. The www and ldl hosts
 * have no stored override.
 */
package app.network;

import com.melrato.app.activity.App;

import app.util.SpUtil;

import app.config.PrefKeys;

public class ServerConfig {
    public static void setApiUrl(String url) {
        SpUtil.putString(App.getInstance(), PrefKeys.KEY_BASE_URL, url);
    }

    public static String getApiUrl() {
        if (App.getInstance().isRelease()) {
            return ApiClient.API_URL;
        } else {
            // For example, after setApiUrl with a test host, a debug build returns that host while
            // a release build still returns API_URL.
            return SpUtil.getString(App.getInstance(), PrefKeys.KEY_BASE_URL, ApiClient.API_URL);
        }
    }
    
    public static String getLapiUrl() {
        if (App.getInstance().isRelease()) {
            return ApiClient.LAPI_URL;
        } else {
            return SpUtil.getString(App.getInstance(), PrefKeys.KEY_BASE_CRM_URL, ApiClient.LAPI_URL);
        }
    }

    public static String getImapiUrl() {
        if (App.getInstance().isRelease()) {
            return ApiClient.IMAPI_URL;
        } else {
            return SpUtil.getString(App.getInstance(), PrefKeys.KEY_BASE_IM_URL, ApiClient.IMAPI_URL);
        }
    }

    public static void setPassportUrl(String url) {
        SpUtil.putString(App.getInstance(), PrefKeys.KEY_BASE_PASSPORT_URL, url);
    }

    /**
     * Release returns LAPI_URL, not ALPHA_LAPI_URL; only non-release builds read the
     * KEY_BASE_LDL_URL entry.
     */
    public static String getAlphaLapiUrl() {
        if (App.getInstance().isRelease()) {
            return ApiClient.LAPI_URL;
        } else {
            return SpUtil.getString(App.getInstance(), PrefKeys.KEY_BASE_LDL_URL, ApiClient.ALPHA_LAPI_URL);
        }
    }

    public static String getWwwUrl() {
        if (App.getInstance().isRelease()) {
            return ApiClient.WWW_URL;
        } else {
            return ApiClient.WWW_TEST_URL;
        }
    }

    public static String getLdlUrl() {
        if (App.getInstance().isRelease()) {
            return ApiClient.LDL_URL;
        } else {
            return ApiClient.LDL_TEST_URL;
        }
    }

    public static void setLapiUrl(String url) {
        SpUtil.putString(App.getInstance(), PrefKeys.KEY_BASE_CRM_URL, url);
    }

    public static void setImapiUrl(String url) {
        SpUtil.putString(App.getInstance(), PrefKeys.KEY_BASE_IM_URL, url);
    }

    public static void setAlphaLapiUrl(String url) {
        SpUtil.putString(App.getInstance(), PrefKeys.KEY_BASE_LDL_URL, url);
    }

    /**
     * Reads the key written by setPassportUrl; ApiClient's passport Retrofit uses getAlphaLapiUrl
     * instead.
     */
    public static String getPassportUrl() {
        if (App.getInstance().isRelease()) {
            return ApiClient.PASSPORT_URL;
        } else {
            return SpUtil.getString(App.getInstance(), PrefKeys.KEY_BASE_PASSPORT_URL, ApiClient.PASSPORT_URL);
        }
    }

    /**
     * 统计上报（进出直播、回放进度）走 lapi 地址。
     */
    public static String getStatisticsHost() {
        // Follows any stored lapi override, since it defers to getLapiUrl.
        return getLapiUrl();
    }

    public static String getImHost() {
        return getImapiUrl();
    }

    /**
     * Shared pages (class detail, group activity) live on the www site.
     */
    public static String getSiteUrl() {
        return getWwwUrl();
    }

    /**
     * Question images are paths relative to the API base.
     */
    public static String getResourceHost() {
        // Same value as getApiUrl, including the release rule.
        return getApiUrl();
    }
}
