/*
 * Turns each connectivity broadcast into one of three network states and passes it to the
 * application object through notifyNetChange.
 */
package com.melrato.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrato.app.activity.App;
import com.melrato.app.bean.NetType;

import app.util.Logger2;
import app.util.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "NetworkChangeReceiver";

    public NetworkChangeReceiver() { }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger2.log(TAG, "无--网络连接");
            App.getInstance().notifyNetChange(NetType.NET_TYPE_NO);
        } else {
            Logger2.log(TAG, "有--网络连接");
            // Wi-Fi is checked only after connectivity is confirmed. Any connected network that is
            // not Wi-Fi is reported as mobile.
            if (!NetworkUtils.isWifiConnected(context)) {
                App.getInstance().notifyNetChange(NetType.NET_TYPE_MOBILE);
            } else {
                App.getInstance().notifyNetChange(NetType.NET_TYPE_WIFI);
            }
        }
    }
}
