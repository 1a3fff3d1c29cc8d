// Stand-in for the Aliyun push SDK (not served): only the members this app calls.
package com.alibaba.sdk.android.push;

/** Answer of a push service call. */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
