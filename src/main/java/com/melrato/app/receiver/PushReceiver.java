/*
 * Receives callbacks from the Alibaba push SDK's MessageReceiver and only logs them under the
 * class name. No callback shows, stores or acts on a message. Some callbacks deliver extra data as
 * a map and others as a single string, and both forms are written into the log line.
 */
package com.melrato.app.receiver;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import app.util.Logger2;

import java.util.Map;

public class PushReceiver extends MessageReceiver {
    public final String tag = PushReceiver.class.getSimpleName();

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Only the message title is logged, not its content.
        Logger2.log(tag, String.format("onMessage cPushMessage=%s", cPushMessage.getTitle()));
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Logger2.log(tag, String.format("onNotification title=%s, summary=%s, extra=%s", title, summary, extraMap.toString()));
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Logger2.log(tag, String.format("onNotificationOpened title=%s, summary=%s, extra=%s", title, summary, extraMap));
    }

    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // openType is an int but is formatted with %s, which prints its decimal value.
        Logger2.log(tag, String.format("onNotificationReceivedInApp title=%s, summary=%s, extra=%s, openType=%s, openActivity=%s, openUrl=%s",
                title,
                summary,
                extraMap.toString(),
                openType,
                openActivity,
                openUrl
        ));
    }

    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Logger2.log(tag, String.format("onNotificationClickedWithNoAction title=%s, summary=%s, extra=%s", title, summary, extraMap));
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        // Only the message id is available here, so it alone is logged.
        Logger2.log(tag, String.format("onNotificationRemoved messageId=%s", messageId));
    }
}
