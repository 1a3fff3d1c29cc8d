// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

public class TIMUserProfile {
    private String nickName = "";
    private String faceUrl = "";

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
