// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private String desc;
    private byte[] ext = new byte[0];

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public String getDesc() {
        return desc;
    }

    public byte[] getExt() {
        return ext;
    }
}
