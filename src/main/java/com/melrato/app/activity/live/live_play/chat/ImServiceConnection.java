/*
 * Bridges the bound IM service to LiveChatFrag. On connect it records the binder, creates the Gson
 * that MessageTask parses with, and registers JoinCallback and MessageCallback. On disconnect it
 * clears the fragment's bound, service and joined state.
 */
package com.melrato.app.activity.live.live_play.chat;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.melrato.core.IMAidlInterface;

import com.google.gson.Gson;

public class ImServiceConnection implements ServiceConnection {
    public final LiveChatFrag frag;
    /**
     * Set before either listener is registered, so incoming messages have a parser ready.
     */
    public Gson gson;

    public ImServiceConnection(LiveChatFrag liveChatFrag) {
        this.frag = liveChatFrag;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LiveChatFrag.setServiceBound(this.frag, true);
        this.gson = new Gson();
        LiveChatFrag liveChatFrag = this.frag;
        LiveChatFrag.setImService(liveChatFrag, IMAidlInterface.Stub.asInterface(iBinder));
        MessageCallback messageCallback = new MessageCallback(this);
        JoinCallback joinCallback = new JoinCallback(this);

        // A RemoteException here is only printed, which leaves the fragment bound but without join
        // or message callbacks.
        try {
            LiveChatFrag.getImService(this.frag).registerJoinRoomListener(joinCallback);
            LiveChatFrag.getImService(this.frag).registerMessageListener(messageCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Room membership is reset too, so wsCanUse reports false until a new join result arrives.
        LiveChatFrag.setServiceBound(this.frag, false);
        LiveChatFrag.setImService(this.frag, (IMAidlInterface) null);
        LiveChatFrag.setRoomJoined(this.frag, false);
    }

    public static Gson getGson(ImServiceConnection imServiceConnection) {
        return imServiceConnection.gson;
    }
}
