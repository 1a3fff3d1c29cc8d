// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.aliyun.player.nativeclass;

/** Player settings; the app sets the network timeout (ms). */
public class PlayerConfig {
    public int mNetworkTimeout = 15000;
}
