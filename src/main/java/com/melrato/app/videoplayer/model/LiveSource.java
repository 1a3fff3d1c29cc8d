/*
 * Holds a single live stream url in a public, mutable field.
 */
package com.melrato.app.videoplayer.model;

/**
 * 直播流地址
 */
public class LiveSource {

    public String url;

    public LiveSource(String url) {
        this.url = url;
    }
}
