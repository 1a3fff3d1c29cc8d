// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
