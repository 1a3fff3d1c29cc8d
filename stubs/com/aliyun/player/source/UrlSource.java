// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.aliyun.player.source;

/** A video given by its address. */
public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
