/*
 * Turns broadcasts into calls on the HatController singleton, one per known action. The battery
 * and wifi actions share the table-state refresh; the others refresh apps, exit, or refresh user
 * info. Every broadcast goes to PushAutoTrackHelper first, and nothing more happens while
 * HatController.exited is true.
 */
package com.hz.hzlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hz.hzlib.HatController;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class HZBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        // The check comes after tracking, so tracking still sees broadcasts once exited is set.
        if (HatController.exited) {
            return;
        }
        switch (intent.getAction()) {
            // These two cases fall through to a single call, so battery and wifi changes both
            // trigger a full table-state refresh.
            case "com.hzlib.broadcast.action_refresh_battery":
            case "com.hzlib.broadcast.action_refresh_wifi":
                try {
                    HatController.getInstance().refreshTableState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "com.hzlib.broadcast.action_refresh_app":
                try {
                    HatController.getInstance().refreshApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "com.hzlib.broadcast.action_exit_hat":
                try {
                    HatController.getInstance().exitHat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "com.hzlib.broadcast.action_refresh_user_info":
                try {
                    HatController.getInstance().refreshUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
