// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text;

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }
}
