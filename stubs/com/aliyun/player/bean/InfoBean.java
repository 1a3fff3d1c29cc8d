// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.aliyun.player.bean;

/** One piece of running information: its kind and value (a position in ms). */
public class InfoBean {
    private InfoCode code;
    private long extraValue;

    public InfoCode getCode() {
        return code;
    }

    public void setCode(InfoCode code) {
        this.code = code;
    }

    public long getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(long extraValue) {
        this.extraValue = extraValue;
    }
}
