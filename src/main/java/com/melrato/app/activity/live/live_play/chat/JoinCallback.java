/*
 * Receives the IM service's join-room result over the binder and stores it in the fragment's
 * roomJoined flag, which wsCanUse checks.
 */
package com.melrato.app.activity.live.live_play.chat;

import android.os.RemoteException;

import app.melrato.core.IMJoinRoomListener;

public class JoinCallback extends IMJoinRoomListener.Stub {

    public final ImServiceConnection connection;

    public JoinCallback(ImServiceConnection imServiceConnection) {
        this.connection = imServiceConnection;
    }

    @Override
    public void onJoinRoomResult(boolean success) throws RemoteException {
        LiveChatFrag.setRoomJoined(this.connection.frag, success);
    }
}
