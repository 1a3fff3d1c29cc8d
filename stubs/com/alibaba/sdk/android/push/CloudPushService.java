// Stand-in for the Aliyun push SDK (not served): only the members this app calls.
package com.alibaba.sdk.android.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The device's push service. No push server is reached here: it keeps the bound account and
 * whether the push channel is on, and answers each call on the main thread. While the channel is
 * off, arriving notifications and messages are not handed to the app.
 */
public class CloudPushService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String account;
    private boolean pushChannelOn = true;

    public void bindAccount(final String account, final CommonCallback callback) {
        if (TextUtils.isEmpty(account)) {
            answer(callback, false, "account is empty");
            return;
        }
        this.account = account;
        answer(callback, true, account);
    }

    public void turnOnPushChannel(CommonCallback callback) {
        pushChannelOn = true;
        answer(callback, true, "push channel on");
    }

    public void turnOffPushChannel(CommonCallback callback) {
        pushChannelOn = false;
        answer(callback, true, "push channel off");
    }

    public String getAccount() {
        return account;
    }

    public boolean isPushChannelOn() {
        return pushChannelOn;
    }

    private void answer(final CommonCallback callback, final boolean success, final String text) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailed("-1", text);
                }
            }
        });
    }
}
