/*
 * Top-level app configuration wrapping only a dark mode settings object read from the key
 * "darkModeConfig"; the getter returns null when it is absent.
 */
package com.melrato.app.bean.config;

import com.google.gson.annotations.SerializedName;

public class AppConfigResponse {
    @SerializedName(value = "darkModeConfig")
    private DarkModeConfig darkModeConfig;

    public DarkModeConfig getDarkModeConfig() {
        return darkModeConfig;
    }

    public void setDarkModeConfig(DarkModeConfig darkModeConfig) {
        this.darkModeConfig = darkModeConfig;
    }
}
