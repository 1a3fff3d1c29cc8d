// Stand-in for the Aliyun push SDK (not served): only the members this app calls.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Receiver of push events: each broadcast (see PushMessages for its extras) reaches the matching
 * callback, which the app overrides.
 */
public abstract class MessageReceiver extends BroadcastReceiver implements PushMessages.Callbacks {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessages.dispatch(this, context, intent);
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onMessage(Context context, CPushMessage cPushMessage);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                     Map<String, String> extraMap, int openType,
                                                     String openActivity, String openUrl);

    public abstract void onNotificationRemoved(Context context, String messageId);
}
