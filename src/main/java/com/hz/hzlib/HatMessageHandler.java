/*
 * Dispatches messages the hat host sends to HZServer's Messenger onto HatController. Register
 * stores the host's replyTo Messenger and answers at once with fresh tablet state, a table-state
 * request re-reads and resends it, and unregister clears the link.
 */
package com.hz.hzlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hz.hzlib.entity.HatRegisterEntity;

/**
 * HZServer 的 Messenger 所用的 Handler：处理宿主发来的注册、状态请求与注销。
 * callback 不为 null 时先交给它，它返回 true 表示已处理。
 */
public class HatMessageHandler extends Handler {

    public HatMessageHandler(@Nullable Handler.Callback callback) {
        // Bound to the main Looper, so handleMessage and every HatController call it makes run on
        // the main thread whatever thread built the handler.
        super(Looper.getMainLooper(), callback);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        HatController controller = HatController.getInstance();
        switch (msg.what) {
            case HatController.MSG_REGISTER:
                Bundle data = msg.getData();
                // The Bundle arrives from another process, so it needs this app's class loader
                // before getParcelable can rebuild HatRegisterEntity.
                data.setClassLoader(HatRegisterEntity.class.getClassLoader());
                HatRegisterEntity entity = data.getParcelable(HatController.KEY_REGISTER);
                controller.register(msg.replyTo, entity);
                // 注册后立即回送一次平板状态
                controller.refreshTableState();
                break;
            case HatController.MSG_TABLE_STATE:
                controller.refreshTableState();
                break;
            case HatController.MSG_UNREGISTER:
                controller.unregister();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
