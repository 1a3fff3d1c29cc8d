/*
 * Receives raw JSON strings from the IM service on a binder thread and posts each one, wrapped in
 * a MessageTask, to the fragment's main-thread handler so that parsing and UI work run there.
 */
package com.melrato.app.activity.live.live_play.chat;

import android.os.RemoteException;
import android.util.Log;

import app.melrato.core.IMMessageListener;

public class MessageCallback extends IMMessageListener.Stub {

    public final ImServiceConnection connection;

    public MessageCallback(ImServiceConnection imServiceConnection) {
        this.connection = imServiceConnection;
    }

    @Override
    public void onMessage(String str) throws RemoteException {
        Log.d("dev", "onMsgReceived :" + str);
        LiveChatFrag.getHandler(this.connection.frag).post(new MessageTask(this, str));
    }
}
