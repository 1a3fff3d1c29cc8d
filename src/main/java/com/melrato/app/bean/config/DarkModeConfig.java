/*
 * Holds a dark mode switch plus start and expiry times as longs; the setters store values as
 * given, with no check that start precedes expiry.
 */
package com.melrato.app.bean.config;

/**
 * @desc Dark Mode Config
 */
public class DarkModeConfig {
    /**
     * Defaults to false, so a config missing this value reads as disabled.
     */
    private boolean enable;

    private long start_time;

    private long expire_time;

    public long getExpire_time() {
        return expire_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;

    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }
}
