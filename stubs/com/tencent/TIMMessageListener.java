// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to stop the messages from reaching the listeners added after this one. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
