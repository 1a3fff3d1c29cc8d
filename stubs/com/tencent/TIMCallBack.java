// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
