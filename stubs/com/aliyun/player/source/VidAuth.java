// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.aliyun.player.source;

/** A video given by its id and play credential, with the quality asked for. */
public class VidAuth {
    private String vid;
    private String playAuth;
    private String quality;
    private long authTimeout;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality, boolean forceQuality) {
        this.quality = quality;
    }

    public void setAuthTimeout(long authTimeout) {
        this.authTimeout = authTimeout;
    }
}
