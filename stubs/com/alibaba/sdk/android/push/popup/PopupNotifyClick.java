// Stand-in for the Aliyun push SDK (not served): only the members this app calls.
package com.alibaba.sdk.android.push.popup;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.push.PushMessages;

/**
 * Reads the intent that opened an activity: when it comes from a push notification (it carries a
 * notification title, see PushMessages), the listener gets the notification.
 */
public class PopupNotifyClick {
    private final PopupNotifyClickListener listener;

    public PopupNotifyClick(PopupNotifyClickListener listener) {
        this.listener = listener;
    }

    public void onCreate(Activity activity, Intent intent) {
        if (intent == null || intent.getStringExtra(PushMessages.EXTRA_TITLE) == null) {
            return;
        }
        listener.onSysNoticeOpened(intent.getStringExtra(PushMessages.EXTRA_TITLE),
                intent.getStringExtra(PushMessages.EXTRA_SUMMARY), PushMessages.extraMap(intent));
    }
}
