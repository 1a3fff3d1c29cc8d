// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

/** One element of a message. */
public class TIMElem {
    protected TIMElemType type;

    public TIMElemType getType() {
        return type;
    }
}
