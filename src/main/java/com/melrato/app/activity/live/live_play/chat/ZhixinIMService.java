/*
 * Keeps one OkHttp WebSocket to a chat server alive inside a foreground service, which the static
 * helpers drive by sending intents (connect, join_room, quit_room, disconnect) that onStartCommand
 * turns into socket actions. Outgoing frames are a 16-byte header plus a text body built by
 * sendPacket. SocketListener parses incoming binary frames and routes them by opcode to the AIDL
 * binder callbacks. A main-looper HeartbeatHandler sends heartbeats, leaves the room when another
 * screen of this app is on top, and reconnects after network loss. The socket field and
 * disconnectReason are shared by socket callbacks, the handler and the command path, and
 * disconnectReason decides whether a close or failure leads to a reconnect.
 */
package com.melrato.app.activity.live.live_play.chat;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.melrato.core.IMAidlInterface;
import app.melrato.core.IMJoinRoomListener;
import app.melrato.core.IMMessageListener;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import app.config.PrefKeys;
import app.live.chat.PacketCodec;
import app.util.ActivityStack;
import app.util.NetworkUtils;
import app.util.NotificationChannelUtil;
import app.util.SpUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * 聊天服务
 */
public class ZhixinIMService extends Service {

    public static final String TAG = "ZhixinIMService";

    /**
     * 连接成功
     */
    public static final int STATE_CONNECTED = 1000;
    /**
     * 连接中
     */
    public static final int STATE_CONNECTING = 1001;
    /**
     * 连接断开
     */
    public static final int STATE_DISCONNECTED = 1002;
    /**
     * 连接重试
     */
    public static final int STATE_RECONNECTING = 1003;

    /**
     * Handler code for the heartbeat loop; each run posts the next one.
     */
    public static final int MSG_HEARTBEAT = 50;

    /**
     * Handler code for a reconnect, posted by the heartbeat once the network is back, or 5000 ms
     * after a close or failure.
     */
    public static final int MSG_RECONNECT = 51;

    private String wsUrl;

    private String authCookie;

    /**
     * Seconds between heartbeats, replaced in onCreate from preferences (default 5) and multiplied
     * by 1000 for the delay, so 5 gives 5000 ms.
     */
    private int heartbeatInterval = 5;

    private IMBinder binder;

    private HeartbeatHandler handler;

    private WebSocket socket;

    /**
     * Empty means no room: the heartbeat then skips the top-activity check, and
     * dispatchRoomCommand sends nothing for an empty id.
     */
    private String roomId;

    /**
     * join_room defaults this to 1; a failed join resets it to 0, which dispatchRoomCommand
     * ignores.
     */
    private int liveType;

    /**
     * 中断原因
     * 0：正常
     * 1：网络中断
     * 2：被挤下线
     * 3：主动断开
     */
    private int disconnectReason = 0;

    /**
     * One of the STATE_ constants, changed only through updateState and exposed to clients via
     * IMBinder.getOnlineCount.
     */
    private int state = STATE_DISCONNECTED;

    private OnMessageListener messageListener;

    private OnStateListener stateListener;

    private OnExitListener exitListener;

    public ZhixinIMService() {
    }

    /**
     * 快速建立socket连接，同时开启聊天服务
     *
     * @param context     ctx
     * @param url         连接路径
     * @param authCookie  连接参数
     */
    public static void connect(Context context, String url, String authCookie) {
        // onStartCommand stores url and cookie, then connects; the connect is skipped if a socket
        // already exists.
        Intent service = new Intent(context, ZhixinIMService.class);
        service.setAction("connect");
        service.putExtra("ws_url", url);
        service.putExtra("authCookie", authCookie);
        startServiceCompat(context, service);
    }

    /**
     * 快速建立socket连接，同时开启聊天服务并且 加入房间
     *
     * @param context     ctx
     * @param url         连接路径
     * @param authCookie  连接参数
     * @param roomId      房间号
     * @param roomType    房间类型
     */
    public static void joinRoom(Context context, String url, String authCookie, String roomId, int roomType) {
        // With an open socket only the room command is sent; otherwise a connection is started,
        // and the room command goes out later only when a frame with op 8 arrives, because onOpen
        // does not send it.
        Intent service = new Intent(context, ZhixinIMService.class);
        service.setAction("join_room");
        service.putExtra("ws_url", url);
        service.putExtra("authCookie", authCookie);
        service.putExtra("roomId", roomId);
        service.putExtra("liveType", roomType);
        startServiceCompat(context, service);
    }

    /**
     * 关闭连接, 关闭服务
     * @param context
     */
    public static void disconnect(Context context) {
        Intent service = new Intent(context, ZhixinIMService.class);
        service.setAction("disconnect");
        startServiceCompat(context, service);
    }

    /**
     * 离开房间
     * @param context
     */
    public static void quitRoom(Context context) {
        Intent service = new Intent(context, ZhixinIMService.class);
        service.setAction("quit_room");
        startServiceCompat(context, service);
    }

    /**
     * On Android O and later a service started this way must call startForeground soon, which
     * onStartCommand does on every start.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void setMessageListener(OnMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setStateListener(OnStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setExitListener(OnExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public int getState() {
        return this.state;
    }

    /**
     * 消息监听接口
     */
    @Deprecated
    public interface OnMessageListener {
        void onMessage(String message);
    }

    /**
     * 链接状态监听
     */
    @Deprecated
    public interface OnStateListener {
        void onState(int state);
    }

    /**
     * 强制退出监听
     */
    @Deprecated
    public interface OnExitListener {
        void onExit();
    }

    /**
     * One IMBinder is created lazily and shared by all binds. Socket events reach clients only
     * through it, so they are dropped until some client has bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null){
            binder = new IMBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationChannelUtil.createImChannel(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created first because an O+ notification needs an existing channel;
            // id 1 is reused by onStartCommand, so repeat calls update the same notification.
            startForeground(1, new Notification.Builder(getApplicationContext(), NotificationChannelUtil.imChannelId).build());
        }
        // 读取 配置
        heartbeatInterval = SpUtil.getInt(getApplication(), PrefKeys.KEY_IM_WS_HEART_BETA_INTERVAL, 5);
        // The handler must exist before scheduleHeartbeat; the first tick runs at once, and with
        // no socket and reason 0 it only reschedules itself.
        handler = new HeartbeatHandler(this);
        // 开启心跳计划
        scheduleHeartbeat();
    }

    @Override
    public void onDestroy() {
        // Removing every message stops the heartbeat loop and any pending reconnect, so neither
        // runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (null != socket) {
            // Set before cancel so that close or failure callbacks arriving afterwards see a
            // deliberate disconnect and schedule no reconnect.
            disconnectReason = 3;
            socket.cancel();
            socket = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new Notification.Builder(getApplicationContext(), NotificationChannelUtil.imChannelId).build());
        }

        // 处理命令

        if (null != intent) {
            // A null intent skips all commands; connect and join_room return
            // START_REDELIVER_INTENT so that their intent, with url and cookie, is delivered again
            // if the process is restarted.
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("connect".equals(action)) {
                    wsUrl = intent.getStringExtra("ws_url");
                    authCookie = intent.getStringExtra("authCookie");
                    connectWebSocket();
                    return START_REDELIVER_INTENT;
                } else if ("join_room".equals(action)) {
                    wsUrl = intent.getStringExtra("ws_url");
                    authCookie = intent.getStringExtra("authCookie");
                    roomId = intent.getStringExtra("roomId");
                    // Default 1 when the extra is absent.
                    liveType = intent.getIntExtra("liveType", 1);
                    if (null != socket) {
                        dispatchRoomCommand(liveType, roomId);
                    } else {
                        connectWebSocket();
                    }
                    return START_REDELIVER_INTENT;
                } else if ("quit_room".equals(action)) {
                    if (null != socket) {
                        // -10 sends op 12 with an empty body, the leave command; roomId and
                        // liveType are kept, so a later op 8 frame rejoins the same room.
                        dispatchRoomCommand(-10, "");
                    }
                } else if ("disconnect".equals(action)) {
                    closeSocket();
                }
            }
        }
        // quit_room and disconnect fall through to the default return value.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 发送心跳包到 IM 服务器
     */
    private void sendHeartbeatPacket() {
        // Op 2 with an empty body, so the frame is just the 16-byte header with packet length 16.
        String data = "";
        sendPacket(data, 2);
    }

    private void scheduleHeartbeat() {
        // Removing a pending heartbeat first keeps a single loop; onOpen calls this again, so the
        // loop restarts right after connecting instead of running twice.
        handler.removeMessages(MSG_HEARTBEAT);
        handler.obtainMessage(MSG_HEARTBEAT).sendToTarget();
    }

    /**
     * Runs on the main looper and holds the service weakly, so queued delayed messages do not keep
     * a stopped service alive.
     */
    public static class HeartbeatHandler extends Handler {

        public WeakReference<ZhixinIMService> serviceRef;

        public HeartbeatHandler(ZhixinIMService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != serviceRef && null != serviceRef.get()) {
                if (msg.what == MSG_HEARTBEAT) {
                    Log.d(TAG, "心跳...");
                    // With no socket, a reconnect is posted only when the reason is network loss
                    // (1) and the network is back; resetting to 0 posts it once. Reasons 2 and 3
                    // never reconnect here, and reason 0 relies on the 5 s reconnect posted by the
                    // listener.
                    if (null == serviceRef.get().socket) {
                        // 结束了，等待网络重新连接
                        if (serviceRef.get().disconnectReason == 1 && NetworkUtils.isNetworkConnected(serviceRef.get())) {
                            serviceRef.get().disconnectReason = 0;
                            sendEmptyMessage(MSG_RECONNECT);
                        }
                    } else {
                        serviceRef.get().sendHeartbeatPacket();
                        // 当前页面已不是直播页面时退出房间
                        if (!TextUtils.isEmpty(serviceRef.get().roomId)) {
                            // Only an activity of this app's package other than the two live-play
                            // screens triggers leaving; another app on top, or a null name, keeps
                            // the room.
                            String activityName = ActivityStack.getTopActivityName(serviceRef.get());
                            if (activityName != null
                                    && activityName.startsWith(serviceRef.get().getPackageName())
                                    && !LivePlayActivity.class.getName().equals(activityName)
                                    && !LivePlayPadActivity.class.getName().equals(activityName)) {
                                serviceRef.get().dispatchRoomCommand(-10, "");
                            }
                        }
                    }
                    // Rescheduled on both paths, so the loop runs until its messages are removed,
                    // e.g. interval 5 gives the next tick 5000 ms later.
                    sendEmptyMessageDelayed(MSG_HEARTBEAT, serviceRef.get().heartbeatInterval * 1000);
                } else if (msg.what == MSG_RECONNECT) {
                    // updateState here reports RECONNECTING; connectWebSocket then reports
                    // CONNECTING right away if it starts a connection.
                    serviceRef.get().updateState(STATE_RECONNECTING);
                    serviceRef.get().connectWebSocket();
                }
            }
        }
    }

    /* WebSocket监听*/
    public class SocketListener extends WebSocketListener {

        /**
         * Start offset of the first sub-packet in an op 9 frame; onMessage's local headerLength
         * shadows this field.
         */
        public int headerLength = 16;

        public int messageCount = 0;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen : ");
            // connectWebSocket already stored this object when the connection was requested;
            // setting it again also covers the case where a callback cleared it first.
            socket = webSocket;
            //连接成功
            updateState(STATE_CONNECTED);

            //开始心跳
            scheduleHeartbeat();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage 1 : " + text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Log.d(TAG, "onMessage 2 : ");
            if (null == bytes) {
                return;
            }
            try {
                // 整包数据
                byte[] headers = bytes.toByteArray();
                // Header layout matches sendPacket: length at 0 (4 bytes), header length at 4 (2),
                // version at 6 (2), op at 8 (4), sequence at 12 (4).
                int op = (int) PacketCodec.readNumber(headers, 8, 4);
                int ver = (int) PacketCodec.readNumber(headers, 6, 2);
                int seq = (int) PacketCodec.readNumber(headers, 12, 4);
                int packageLength = (int) PacketCodec.readNumber(headers, 0, 4);
                int headerLength = (int) PacketCodec.readNumber(headers, 4, 2);
                // 包体数据
                int bodyLength = packageLength - headerLength;
                byte[] body = PacketCodec.readBody(headers, bodyLength);

                String data = new String(body).trim();

                Log.d(TAG, String.format(
                        "onMessage: packageLength=%s, headerLength=%s, ver=%s, op=%s, seq=%s, data=%s",
                        packageLength, headerLength, ver, op, seq, data));

                // 3：心跳回复，不处理
                if (3 != op) {
                    if (8 == op) {
                        // 重新发送加入房间指令
                        dispatchRoomCommand(liveType, roomId);
                    } else if (9 == op) {
                        // 分包消息体，逐个解析分包内容
                        int subPacketLength;
                        // The op 9 body is a run of sub-packets, each with its own header; each
                        // body starts at offset plus its own header length and spans its length
                        // minus the outer header length. E.g. sub-packets of 30 and 25 bytes are
                        // read at offsets 16 and 46, and the loop ends at 71 for a 71-byte frame.
                        for (int offset = this.headerLength; offset < headers.length; offset += subPacketLength) {
                            subPacketLength = (int) PacketCodec.readNumber(headers, offset, 4);
                            byte[] subBody = PacketCodec.subBytes(headers,
                                    (int) PacketCodec.readNumber(headers, offset + 4, 2) + offset,
                                    subPacketLength - headerLength);
                            if (subBody != null) {
                                dispatchMessage(new String(subBody));
                            }
                        }
                    } else if (20 == op) {
                        // 退出服务
                        disconnectReason = 2;
                        // Forced logout: reason 2 blocks every reconnect path, the cleared handler
                        // stops heartbeats, and MainActivity receives the logout action before the
                        // service stops; NEW_TASK is needed to start an activity from a service
                        // context.
                        handler.removeCallbacksAndMessages(null);
                        startActivity(new Intent(ZhixinIMService.this, MainActivity.class).setAction(MainActivity.LOGOUT_IM_ACTION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        stopSelf();
                    } else if (13 == op) {
                        // 填充发言功能
                        if (bodyLength > 0) {
                            // Op 13 reports the join result: a non-empty body counts as success;
                            // an empty body clears the room so that heartbeats and op 8 frames do
                            // not send it again.
                            if (null != binder) {
                                binder.notifyRoomJoined(true);
                            }
                        } else {
                            roomId = "";
                            liveType = 0;
                            if (null != binder) {
                                binder.notifyRoomJoined(false);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any parse error drops only this frame; the socket stays open.
                e.printStackTrace();
            }
        }

        private void dispatchMessage(String contentJson) {
            Log.d(TAG, "onMessageReceived: " + contentJson);
            // Only logged; it counts every sub-packet message since this listener was created,
            // which is once per connection.
            messageCount++;
            Log.d(TAG, "onMessageReceived: " + messageCount);
            if (null != binder) {
                binder.notifyMessage(contentJson);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosing: code=" + code + ", reason=" + reason);

            // A server-started close reconnects after 5 s only when no reason is set; network
            // loss, forced logout and a deliberate close stay down.
            socket = null;
            updateState(STATE_DISCONNECTED);
            if (disconnectReason == 0) {
                // 延迟重连
                handler.sendEmptyMessageDelayed(MSG_RECONNECT, 5000);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed: code=" + code + ", reason=" + reason);
            // Reconnects are scheduled from onClosing and onFailure only, never here.
            socket = null;
            updateState(STATE_DISCONNECTED);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            socket = null;
            updateState(STATE_DISCONNECTED);
            if (null != t && null != response) {
                t.printStackTrace();
                Log.d(TAG, String.format("onFailure: %s ; %s", t.getMessage(), response.toString()));
            } else if (null != t) {
                t.printStackTrace();
                Log.d(TAG, String.format("onFailure: %s", t.getMessage()));
            }
            Log.d(TAG, "failure reason = "+disconnectReason);
            // Reasons 1 to 3 schedule nothing: reason 1 is retried by the heartbeat once the
            // network returns. With reason 0, no network turns it into 1, and a network that is up
            // gets a reconnect after 5 s.
            if (disconnectReason == 1) {
                // 暂时不用处理，交给定时器处理
            } else if (disconnectReason == 2) {
                // 被挤下线，不用处理
            } else if (disconnectReason == 3) {
                // 主动断开，不用处理
            } else if (!NetworkUtils.isNetworkConnected(ZhixinIMService.this)) {
                // 更改断开理由为网络中断即可，断网重连交给定时器处理
                disconnectReason = 1;
            } else {
                // 延迟重连
                handler.sendEmptyMessageDelayed(MSG_RECONNECT, 5000);
            }
        }
    }

    /**
     * Calls the listener on the caller's thread: an OkHttp thread for socket callbacks, the main
     * thread for the heartbeat.
     */
    private void updateState(int state) {
        this.state = state;
        if (null != stateListener) {
            stateListener.onState(this.state);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // WebSocket
    ///////////////////////////////////////////////////////////////////////////

    private synchronized void connectWebSocket() {
        // Does nothing while a socket exists or when the URL or cookie is missing. The socket
        // is set as soon as the connection is started.
        if (null == socket && null != wsUrl && null != authCookie) {
            // 开始联网
            updateState(STATE_CONNECTING);
            // 重置断开理由
            disconnectReason = 0;
            // 发起联网
            Request request = new Request.Builder()
                    .url(wsUrl)
                    .header("Cookie", authCookie)
                    .build();

            // A new client is built for each connection and not kept; its read timeout is 1
            // second, and its dispatcher executor is shut down right after the socket is
            // requested.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.SECONDS)
                    .build();
            // newWebSocket returns before the handshake, so the socket is already set; further
            // connect calls are ignored and sends are handed to this socket until it opens or
            // fails.
            socket = client.newWebSocket(request, new SocketListener());

            // 回收资源
            client.dispatcher().executorService().shutdown();

            Log.d(TAG, String.format("connect : url=%s", wsUrl));
        }
    }

    /**
     * The finally block always clears the socket, stops all handler messages and stops the
     * service, even when no socket existed or closing threw.
     */
    private synchronized void closeSocket() {
        try {
            if (null != socket) {
                socket.cancel();
                // 关闭 Socket
                disconnectReason = 3;
                socket.close(1000, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            socket = null;
            handler.removeCallbacksAndMessages(null);
            stopSelf();
        }
    }

    /**
     * Frames are silently dropped when there is no socket, and any error while building or sending
     * is only logged.
     */
    private void sendPacket(String data, int op) {
        try {

            if (null == socket) {
                return;
            }
            byte[] datas = data.getBytes();
            int packetLen = datas.length + 16;
            byte[] headers = new byte[16];
            // 包头：包长(4) 头长(2) 版本(2) 操作码(4) 序号(4)
            int offset = PacketCodec.writeNumber(headers, packetLen, 0, 4);
            // Header length is always 16, version 1 and sequence 1; only op and the length change
            // per packet.
            offset = PacketCodec.writeNumber(headers, 16L, offset, 2);
            offset = PacketCodec.writeNumber(headers, 1L, offset, 2);
            offset = PacketCodec.writeNumber(headers, op, offset, 4);
            PacketCodec.writeNumber(headers, 1L, offset, 4);

            byte[] message = PacketCodec.concat(headers, datas);

            ByteString ds = ByteString.of(message);
            socket.send(ds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送socket指令
     * @param type      直播类型，-10 表示退出房间
     * @param roomId    房间号
     */
    private synchronized void dispatchRoomCommand(int type, String roomId) {
        if (-10 == type) {
            sendPacket("", 12);
        } else if (!TextUtils.isEmpty(roomId) && type != 0) {
            sendPacket(type+"://"+roomId, 12);
        }
    }

    /**
     * Gives direct access to the service object, but onBind returns IMBinder, so clients that bind
     * never receive this.
     */
    public class LocalBinder extends Binder {
        public ZhixinIMService getService() {
            return ZhixinIMService.this;
        }
    }

    /**
     * Holds one listener of each kind; registering again replaces the previous one, and null
     * clears it.
     */
    public class IMBinder extends IMAidlInterface.Stub{

        public IMJoinRoomListener callback;

        public IMMessageListener messageCallback;

        @Override
        public void registerJoinRoomListener(IMJoinRoomListener listener) throws RemoteException {
            callback = listener;
        }

        @Override
        public int getOnlineCount() throws RemoteException {
            // Returns the connection state constant (1000 to 1003), not a count.
            return getState();
        }

        @Override
        public void registerMessageListener(IMMessageListener listener) throws RemoteException {
            messageCallback = listener;
        }

        public void notifyMessage(String content){
            if (null != messageCallback){
                try {
                    // A RemoteException, e.g. from a dead client process, is logged; the callback
                    // stays registered and is called again on the next message.
                    messageCallback.onMessage(content);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void notifyRoomJoined(boolean result){
            if (null != callback){
                try {
                    callback.onJoinRoomResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
