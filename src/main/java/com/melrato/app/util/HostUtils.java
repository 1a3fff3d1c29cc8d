package com.melrato.app.util;

import android.content.Context;
import android.net.Uri;

import app.network.ServerConfig;

/**
 * The host name of the API server the app talks to, e.g. "api.example.com".
 */
public class HostUtils {

    private HostUtils() {
    }

    public static String getHost(Context context) {
        String host = Uri.parse(ServerConfig.getApiUrl()).getHost();
        return host == null ? "" : host;
    }
}
