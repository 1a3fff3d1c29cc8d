package com.hz.hzlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import androidx.annotation.Nullable;

public class HZServer extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // While HatController.exited is true, binding returns no binder and the service stops itself.
        if (HatController.exited) {
            stopSelf();
            return null;
        }
        // Each bind gets its own handler and Messenger.
        HatMessageHandler hatMessageHandler = new HatMessageHandler(null);
        Messenger messenger = new Messenger(hatMessageHandler);
        return messenger.getBinder();
    }
}
