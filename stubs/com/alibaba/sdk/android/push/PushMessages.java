// Stand-in for the Aliyun push SDK (not served): only the members this app calls.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How a push event travels to the app's receiver and service: an intent whose "type" extra names
 * the event, with the title, summary, extra map (a HashMap<String, String>) and the other fields
 * as extras. The receiver and the service hand each event to the matching callback.
 */
public final class PushMessages {
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_NOTIFICATION_OPENED = "notification_opened";
    public static final String TYPE_NOTIFICATION_CLICKED_WITH_NO_ACTION = "notification_clicked_with_no_action";
    public static final String TYPE_NOTIFICATION_RECEIVED_IN_APP = "notification_received_in_app";
    public static final String TYPE_NOTIFICATION_REMOVED = "notification_removed";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MAP = "extraMap";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    /** The callbacks that MessageReceiver and AliyunMessageIntentService offer to the app. */
    interface Callbacks {
        void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

        void onMessage(Context context, CPushMessage cPushMessage);

        void onNotificationOpened(Context context, String title, String summary, String extraMap);

        void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

        void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                         int openType, String openActivity, String openUrl);

        void onNotificationRemoved(Context context, String messageId);
    }

    private PushMessages() {
    }

    static void dispatch(Callbacks callbacks, Context context, Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_TYPE) == null) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        Map<String, String> extraMap = extraMap(intent);
        boolean arriving = TYPE_NOTIFICATION.equals(type) || TYPE_MESSAGE.equals(type)
                || TYPE_NOTIFICATION_RECEIVED_IN_APP.equals(type);
        // while the push channel is off, arriving notifications and messages are dropped
        if (arriving && !PushServiceFactory.getCloudPushService().isPushChannelOn()) {
            return;
        }
        switch (type) {
            case TYPE_NOTIFICATION:
                callbacks.onNotification(context, title, summary, extraMap);
                break;
            case TYPE_MESSAGE:
                callbacks.onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), title,
                        intent.getStringExtra(EXTRA_CONTENT)));
                break;
            case TYPE_NOTIFICATION_OPENED:
                callbacks.onNotificationOpened(context, title, summary, new JSONObject(extraMap).toString());
                break;
            case TYPE_NOTIFICATION_CLICKED_WITH_NO_ACTION:
                callbacks.onNotificationClickedWithNoAction(context, title, summary, new JSONObject(extraMap).toString());
                break;
            case TYPE_NOTIFICATION_RECEIVED_IN_APP:
                callbacks.onNotificationReceivedInApp(context, title, summary, extraMap,
                        intent.getIntExtra(EXTRA_OPEN_TYPE, 1), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                        intent.getStringExtra(EXTRA_OPEN_URL));
                break;
            case TYPE_NOTIFICATION_REMOVED:
                callbacks.onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> extraMap(Intent intent) {
        Serializable map = intent.getSerializableExtra(EXTRA_MAP);
        return map instanceof Map ? new HashMap<>((Map<String, String>) map) : new HashMap<String, String>();
    }
}
