package com.melrato.app.util;

import android.net.Uri;

import com.melrato.app.network.ApiConfig;

import app.network.ServerConfig;

/**
 * Which links a page may open inside the app: those of the forum and of the app's own site (and
 * their subdomains); any http(s) link when other hosts are allowed.
 */
public class UrlFilter {

    private UrlFilter() {
    }

    public static boolean isAllowed(String url, boolean allowOtherHosts) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (allowOtherHosts) {
            return true;
        }
        String host = uri.getHost();
        return isSameSite(host, ApiConfig.getForumUrl()) || isSameSite(host, ServerConfig.getWwwUrl());
    }

    private static boolean isSameSite(String host, String siteUrl) {
        String siteHost = siteUrl == null ? null : Uri.parse(siteUrl).getHost();
        if (host == null || siteHost == null) {
            return false;
        }
        return host.equalsIgnoreCase(siteHost) || host.toLowerCase().endsWith("." + siteHost.toLowerCase());
    }
}
