/*
 * Keeps the single link to a hat host process and pushes tablet and app data to it over a
 * Messenger. HatMessageHandler calls register with the host's replyTo Messenger; from then on
 * refreshTableState, refreshApp and refreshUserInfo build a Bundle and pass it to send, which
 * drops it while no host is registered. client, registerInfo and tableState are guarded by the
 * instance lock, while the IPC itself runs outside that lock.
 */
package com.hz.hzlib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.hz.hzlib.entity.HatRegisterEntity;
import com.hz.hzlib.entity.TableState;
import com.melrato.app.activity.App;
import com.melrato.app.bean.user.UserInfo;

import app.util.Logger2;

/**
 * 与 hat 宿主的连接：宿主绑定 HZServer 后通过 Messenger 注册（HatMessageHandler），
 * 之后本应用把平板状态（wifi、蓝牙、电量）、应用信息和当前用户发给宿主。
 */
public class HatController {

    public static final String TAG = "HatController";

    /** 宿主 -> 应用：注册，replyTo 为宿主的 Messenger，data 中 KEY_REGISTER 为 HatRegisterEntity */
    public static final int MSG_REGISTER = 1;
    /** 宿主 -> 应用：请求平板状态；应用 -> 宿主：平板状态（KEY_TABLE_STATE） */
    public static final int MSG_TABLE_STATE = 2;
    /** 宿主 -> 应用：注销 */
    public static final int MSG_UNREGISTER = 3;
    /** 应用 -> 宿主：应用信息（KEY_PACKAGE、KEY_VERSION_NAME、KEY_VERSION_CODE） */
    public static final int MSG_APP_INFO = 4;
    /** 应用 -> 宿主：当前用户（KEY_USER_ID、KEY_USER_NAME，未登录时为空） */
    public static final int MSG_USER_INFO = 5;
    /** 应用 -> 宿主：退出 hat 模式 */
    public static final int MSG_EXIT = 6;

    public static final String KEY_REGISTER = "register";
    public static final String KEY_TABLE_STATE = "table_state";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";

    /**
     * 退出 hat 模式后为 true：HZServer 不再接受绑定，HZBroadcastReceiver 忽略宿主的广播
     */
    public static volatile boolean exited = false;

    /**
     * Created lazily inside the synchronized getInstance, so concurrent callers share one
     * controller.
     */
    private static HatController instance;

    /**
     * The host's Messenger; null means no host is registered and send returns without sending.
     */
    private Messenger client;
    private HatRegisterEntity registerInfo;
    /**
     * Starts as an empty TableState; refreshTableState replaces the whole object rather than
     * setting its fields.
     */
    private TableState tableState = new TableState();

    public static synchronized HatController getInstance() {
        if (instance == null) {
            instance = new HatController();
        }
        return instance;
    }

    public synchronized void register(Messenger client, HatRegisterEntity registerInfo) {
        this.client = client;
        this.registerInfo = registerInfo;
        Logger2.log(TAG, "register " + registerInfo);
    }

    public synchronized void unregister() {
        client = null;
        registerInfo = null;
    }

    public synchronized HatRegisterEntity getRegisterInfo() {
        return registerInfo;
    }

    public synchronized TableState getTableState() {
        return tableState;
    }

    /**
     * 重新读取 wifi、蓝牙与电量并发给宿主
     */
    public void refreshTableState() {
        Context context = App.getInstance();
        TableState state = new TableState();
        // Wi-Fi name and strength are read only when Wi-Fi is enabled; otherwise the new
        // TableState keeps its defaults.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            state.setWifiState(true);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                state.setWifiName(info.getSSID());
                // calculateSignalLevel with 5 levels maps the RSSI to 0..4, for example a strong
                // signal near -50 dBm gives 4.
                state.setWifiStrength(WifiManager.calculateSignalLevel(info.getRssi(), 5));
            }
        }
        try {
            // getDefaultAdapter or isEnabled can throw SecurityException when Bluetooth permission
            // is missing; the state then keeps its default Bluetooth value.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            state.setBlueToothState(adapter != null && adapter.isEnabled());
        } catch (SecurityException e) {
            Logger2.log(TAG, "bluetooth state: " + e.getMessage());
        }
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // battery intent without keeping any receiver registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Percent is level*100/scale in integer math, e.g. level 45 and scale 50 give 90; the
            // guard skips missing extras (-1) and a zero scale.
            if (level >= 0 && scale > 0) {
                state.setPowerStrength(level * 100 / scale);
            }
        }
        // Publish the finished object under the lock so getTableState never sees a half-filled
        // state; sending happens after the lock is released.
        synchronized (this) {
            tableState = state;
        }
        Bundle data = new Bundle();
        data.putParcelable(KEY_TABLE_STATE, state);
        send(MSG_TABLE_STATE, data);
    }

    /**
     * 把本应用的包名与版本发给宿主
     */
    public void refreshApp() {
        Context context = App.getInstance();
        Bundle data = new Bundle();
        data.putString(KEY_PACKAGE, context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            data.putString(KEY_VERSION_NAME, info.versionName);
            data.putInt(KEY_VERSION_CODE, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        send(MSG_APP_INFO, data);
    }

    /**
     * 把当前登录的用户发给宿主
     */
    public void refreshUserInfo() {
        Bundle data = new Bundle();
        UserInfo userInfo = App.getInstance().isLogin() ? App.getInstance().getUserInfo() : null;
        // When no one is logged in both keys carry empty strings, so the host receives the same
        // key set either way.
        data.putString(KEY_USER_ID, userInfo != null ? userInfo.getUser_id() : "");
        data.putString(KEY_USER_NAME, userInfo != null ? userInfo.getReal_name() : "");
        send(MSG_USER_INFO, data);
    }

    /**
     * 退出 hat 模式：通知宿主并断开，之后不再响应宿主
     */
    public void exitHat() {
        // MSG_EXIT must go out before unregister, because unregister nulls client and send would
        // then drop the message.
        send(MSG_EXIT, null);
        exited = true;
        unregister();
    }

    /**
     * 宿主没有注册时不发送；宿主进程已退出时清除注册
     */
    public void send(int what, Bundle data) {
        Messenger target;
        // Copy client under the lock and send outside it, so a slow or failing IPC call does not
        // hold the controller's monitor.
        synchronized (this) {
            target = client;
        }
        if (target == null) {
            return;
        }
        Message message = Message.obtain(null, what);
        if (data != null) {
            message.setData(data);
        }
        try {
            target.send(message);
        } catch (RemoteException e) {
            Logger2.log(TAG, "hat host gone: " + e.getMessage());
            // A RemoteException from Messenger.send means the host side is gone, so the
            // registration is cleared and later sends return early.
            unregister();
        }
    }
}
