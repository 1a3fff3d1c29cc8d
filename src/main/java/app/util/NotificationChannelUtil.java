/*
 * Registers two notification channels on Android 8.0 and later: a vibrating general channel and a
 * silent service channel, with ids and names held in static fields set by the static block. On
 * older versions each method does nothing.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannelUtil {

    /**
     * The fields are public and mutable; each channel is created with whatever values its fields
     * hold at call time.
     */
    public static String notificationChannelId;
    public static String notificationChannelName;

    public static String imChannelId;
    public static String imChannelName;

    static {
        notificationChannelId = "zhixin_notificaton";
        notificationChannelName = "星辰通知";
        imChannelId = "zhixin_im";
        imChannelName = "星辰服务";

    }

    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            // Registering an id that already exists does not change its vibration or sound, which
            // stay as first created; only the name and description update.
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("推送通知");
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // wait before the first vibration.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // 注册通道
            notificationManager.createNotificationChannel(notificationChannel);

        }
    }

    public static void createImChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(imChannelId, imChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("服务通知");

            notificationChannel.enableVibration(false);
            // Null sound and null attributes make this channel silent.
            notificationChannel.setSound(null, null);

            // 注册通道
            notificationManager.createNotificationChannel(notificationChannel);

        }
    }

}
