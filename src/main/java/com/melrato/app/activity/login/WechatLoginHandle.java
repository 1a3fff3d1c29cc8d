/*
 * Wraps a lazily created WeChat SDK handle and a pending flag: login sends one auth request at a
 * time, reset reopens the gate once a result arrives, and release also drops the handle so the
 * next login recreates and re-registers it.
 */
package com.melrato.app.activity.login;

import android.app.Activity;

import com.melrato.app.activity.App;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.PrefKeys;
import app.util.Logger2;

/**
 * 微信登录：向微信发送授权请求。结果不在这里回调，而是由 WXEntryActivity 以 EventBus 事件 10010 发出
 * （授权 code，或 "cancel" / "deny" / "other"）。
 */
public class WechatLoginHandle {

    private final String TAG = "ThirdParty_Login";

    private Activity activity;

    private IWXAPI api;

    /**
     * 已发出授权请求、还没有收到结果，期间重复点击不再发送
     */
    private boolean pending;

    public WechatLoginHandle(Activity activity) {
        this.activity = activity;
    }

    public void login() {
        if (pending) {
            return;
        }
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), PrefKeys.WECHAT_APP_ID, true);
            api.registerApp(PrefKeys.WECHAT_APP_ID);
        }
        // Checked before sending, so pending stays false and the user can tap again after
        // installing.
        if (!api.isWXAppInstalled()) {
            App.getInstance().showToast("您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // pending takes sendReq's result, so a request that fails to send does not block a retry.
        pending = api.sendReq(req);
        Logger2.log(TAG, "wechat auth request sent: " + pending);
    }

    /**
     * 收到结果后调用，允许再次发起登录
     */
    public void reset() {
        pending = false;
    }

    /**
     * 登录流程结束，断开与微信 SDK 的连接
     */
    public void release() {
        pending = false;
        if (api != null) {
            api.detach();
            api = null;
        }
    }
}
