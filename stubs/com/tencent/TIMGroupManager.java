// Stand-in for the legacy Tencent IM SDK (not served): only the members this app calls.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

/** Group calls of the IM SDK; with no login (see TIMManager) each answers with an error. */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, final TIMCallBack callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(TIMManager.ERR_NOT_AVAILABLE, TIMManager.DESC_NOT_AVAILABLE);
            }
        });
    }
}
