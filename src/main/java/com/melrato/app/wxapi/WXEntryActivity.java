/*
 * Handles WeChat SDK callbacks for this app. onCreate builds an API object and passes it the
 * launching intent, which sends incoming requests to onReq and responses to onResp. onResp
 * forwards each result to subscribers on the default EventBus as an Event tagged 10010, carrying
 * either the login code or a status word.
 */
package com.melrato.app.wxapi;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melrato.app.bean.eventbus.Event;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import app.util.Logger2;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

    public IWXAPI api;
    public final String logTag = "ThirdParty_Login";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // This needs the api created on the line above; it dispatches the intent's request or
        // response to this activity's callbacks.
        api.handleIntent(getIntent(), this);
    }

    /**
     * 微信发送的请求将回调到onReq方法
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * 发送到微信请求的响应结果将回调到onResp方法
     */
    @Override
    public void onResp(BaseResp baseResp) {
        baseResp.getType();
        // Calling the parent first lets the Umeng base activity handle the response as well.
        super.onResp(baseResp);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A successful response that is not a login result posts nothing and, unlike the
                // other branches, does not call finish() here.
                if (!(baseResp instanceof SendAuth.Resp)) break;
                String code = ((SendAuth.Resp) baseResp).code;
                Logger2.log(logTag, "wechat code received");
                // Subscribers tell success from failure by the payload: a login code here, or
                // "cancel", "deny" or "other" below.
                EventBus.getDefault().post(new Event<String>(10010, code));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // The activity is finished before the result is posted, so subscribers run after
                // it has closed.
                finish();
                EventBus.getDefault().post(new Event<String>(10010, "cancel"));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                EventBus.getDefault().post(new Event<String>(10010, "deny"));
                break;
            default:
                finish();
                EventBus.getDefault().post(new Event<String>(10010, "other"));
                break;
        }
    }
}
