// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** A message: its sender and its elements. */
public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private String sender = "";
    private TIMUserProfile senderProfile = new TIMUserProfile();

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }
}
