// Stand-in for the Aliyun push SDK (not served): only the members this app calls.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Service that receives push events: each intent it is started with (see PushMessages for its
 * extras) reaches the matching callback, which the app overrides.
 */
public abstract class AliyunMessageIntentService extends IntentService implements PushMessages.Callbacks {

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushMessages.dispatch(this, this, intent);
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
