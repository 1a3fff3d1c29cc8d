// Stand-in for the Aliyun player SDK's downloader (not served): only the members this app calls.
package com.aliyun.downloader;

/** Downloader settings: connect timeout (s) and network timeout (ms). */
public class DownloaderConfig {
    public int mConnectTimeoutS = 3;
    public int mNetworkTimeoutMs = 15000;
}
