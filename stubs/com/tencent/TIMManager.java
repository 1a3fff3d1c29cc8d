// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the IM SDK. No IM service is reachable here: the SDK starts and keeps its listeners,
 * and a login answers with an error, as for an app that is not set up with the service; so no
 * connection is made and no message reaches the listeners.
 */
public class TIMManager {
    static final int ERR_NOT_AVAILABLE = -1;
    static final String DESC_NOT_AVAILABLE = "IM service is not available";

    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMConnListener connListener;
    private Context context;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Nothing is reported anywhere, so there is no crash report to turn off. */
    public void disableCrashReport() {
    }

    /** Nothing is stored on the device, so there is no storage to turn off. */
    public void disableStorage() {
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERR_NOT_AVAILABLE, DESC_NOT_AVAILABLE);
            }
        });
    }
}
