/*
 * Shows whether the current user has WeChat and QQ sign-ins linked, and lets them link or unlink
 * each one. loadBindStatus reads the auth list from the user-info API and sets wechatState,
 * qqState and the row texts. onClick uses those states to choose between starting a third-party
 * login and opening an SMS verification dialog for unlinking. A QQ login result comes back through
 * a callback and a WeChat one through an EventBus event. Both then open a verification dialog
 * whose confirm calls bindAccount. A successful bind or unbind calls loadBindStatus again, so the
 * rows are refreshed from the server rather than changed locally.
 */
package com.melrato.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.login.WechatLoginHandle;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.user.AuthItem;
import com.melrato.app.bean.user.QuickLoginResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.CommonIdentifyDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.LoginApi;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.login.QqLoginHelper;
import app.login2.SmsPresenter;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 账号绑定
 */

public class BindAccountAty extends BaseActivity implements View.OnClickListener {
    /**
     * Starts the screen with a plain intent; it needs no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindAccountAty.class);
        context.startActivity(intent);
    }

    public static final String TAG = BindAccountAty.class.getSimpleName();
    public TitleBar titleBar;
    public FrameLayout wechatLayout;
    public TextView wechatNameText;
    public TextView wechatActionText;
    public FrameLayout qqLayout;
    public TextView qqNameText;
    public TextView qqActionText;
    /**
     * Id of the linked WeChat auth record from the last status load; unbindAccount sends it to the
     * server.
     */
    public int wechatId;
    /**
     * Id of the linked QQ auth record, used the same way as wechatId.
     */
    public int qqId;

    /**
     * Created on the first QQ bind tap and then reused; onActivityResult forwards results to it.
     */
    public QqLoginHelper qqLoginHandle;
    public WechatLoginHandle wechatLoginHandle;
    /**
     * Holds the dialog most recently opened; the request handlers dismiss it or re-enable its
     * confirm button through this field.
     */
    public CommonIdentifyDialog identifyDialog;
    public final int bindRequestQq = 100;
    public final int unbindRequestQq = 101;
    public final int bindRequestWechat = 200;
    public final int unbindRequestWechat = 201;

    // -1 未加载，0 未绑定，1 已绑定
    public int wechatState = -1;
    public int qqState = -1;
    /**
     * nickname and authCode carry the third-party login result from the login step until the
     * dialog is confirmed; both are emptied at the start of each bind.
     */
    public String nickname = "";
    public String authCode = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        // Registered before any login can start, so the WeChat login event reaches onWechatLogin;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();
        // Called after initViews because the reply handler writes into the row views.
        loadBindStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        wechatLayout = findViewById(R.id.fl_bind_wechat);
        wechatNameText = findViewById(R.id.tv_wechat_bind_tip1);
        wechatActionText = findViewById(R.id.tv_wechat_bind_tip2);
        qqLayout = findViewById(R.id.fl_bind_qq);
        qqNameText = findViewById(R.id.tv_qq_bind_tip1);
        qqActionText = findViewById(R.id.tv_qq_bind_tip2);
        titleBar.setTitle("账号绑定");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    private void loadBindStatus() {
        ApiClient.createRetrofit()
                .create(UserApi.class)
                .getUserInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<UserInfo>ioToMain())
                .subscribe(new ZXSubscriber<UserInfo>(activity) {

                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        if (userInfo != null) {
                            if (userInfo.getCode() == 1) {
                                List<AuthItem> authItems = userInfo.getAuths();
                                // Both states are set to 0 before scanning, so a type missing from
                                // the list counts as unlinked and its row starts taking taps.
                                qqState = 0;
                                wechatState = 0;
                                // If the list holds two items of one type, the later one's id and
                                // nickname win.
                                for (int i = 0; i < authItems.size(); i++) {
                                    AuthItem authItem = authItems.get(i);
                                    if ("qq".equals(authItem.type)) {
                                        qqState = 1;
                                        qqId = authItem.id;
                                        qqNameText.setText(authItem.nickname);
                                        qqNameText.setVisibility(View.VISIBLE);
                                        qqActionText.setText("解绑");
                                    }
                                    if ("wechat".equals(authItem.type)) {
                                        wechatState = 1;
                                        wechatId = authItem.id;
                                        wechatNameText.setText(authItem.nickname);
                                        wechatNameText.setVisibility(View.VISIBLE);
                                        wechatActionText.setText("解绑");
                                    }
                                }

                                // Resets a row that showed a nickname before, as happens after a
                                // successful unlink and reload.
                                if (wechatState != 1) {
                                    wechatNameText.setText("");
                                    wechatNameText.setVisibility(View.GONE);
                                    wechatActionText.setText("绑定");
                                }

                                if (qqState != 1) {
                                    qqNameText.setText("");
                                    qqNameText.setVisibility(View.GONE);
                                    qqActionText.setText("绑定");
                                }
                            } else {
                                // On a failed code the states stay as they were, so on the first
                                // load they remain -1 and both rows ignore taps.
                                App.getInstance().showToast(userInfo.getMsg());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QQ helper needs activity results; WeChat's result arrives as an EventBus event
        // instead.
        if (null != qqLoginHandle) {
            qqLoginHandle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_bind_wechat:
                //wechat 点击
                if (wechatState == -1) {
                    // Status is not loaded yet, so the tap is only tracked. The early return skips
                    // the tracking call at the end, hence this separate call.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // For an unlinked row, nickname and authCode are cleared first, so an earlier
                // cancelled or failed attempt cannot feed an old code into this bind.
                if (wechatState == 0) {
                    //绑定
                    nickname = "";
                    authCode = "";
                    if (wechatLoginHandle == null) {
                        // Created once and reused for later taps; onWechatLogin calls reset on it
                        // after each result.
                        wechatLoginHandle = new WechatLoginHandle(this);
                    }
                    wechatLoginHandle.login();
                } else {
                    //解绑
                    identifyDialog = CommonIdentifyDialog.newInstance();
                    identifyDialog.setActivity(this);
                    // The dialog gets a title, the "remove-bind" source and the user's mobile; on
                    // confirm it hands back the mobile and the entered code.
                    identifyDialog.setDialogData("解绑账号", "remove-bind", App.getInstance().getUserMobile(), null);
                    identifyDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String mobile, String verify) {
                            // wechatId is read when the user confirms, so it is the id from the
                            // most recent status load.
                            unbindAccount(wechatId, mobile, verify);
                        }
                    });
                    identifyDialog.show(getSupportFragmentManager());
                }
                break;
            case R.id.fl_bind_qq:
                //qq 点击
                if (qqState == -1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (qqState == 0) {
                    //绑定
                    nickname = "";
                    authCode = "";
                    // Created once and reused; its login result arrives through the callback
                    // below, fed by onActivityResult.
                    if (qqLoginHandle == null) {
                        qqLoginHandle = new QqLoginHelper(this);
                    }
                    qqLoginHandle.login(new QqLoginHelper.LoginCallback() {
                        @Override
                        public void onLoginComplete(String token, String userInfo) {
                            try {
                                // The nickname is read from the JSON user info. A missing key or
                                // bad JSON throws, is caught below, shows a toast and opens no
                                // dialog.
                                JSONObject jsonObject = new JSONObject(userInfo);
                                nickname = jsonObject.getString("nickname");
                                authCode = token;
                                identifyDialog = CommonIdentifyDialog.newInstance();
                                identifyDialog.setActivity(BindAccountAty.this);
                                identifyDialog.setDialogData("绑定账号", "bind-auth", App.getInstance().getUserMobile(), null);
                                identifyDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(String mobile, String verifyCode) {
                                        // The listener reads the authCode and nickname fields at
                                        // confirm time, not copies taken when the dialog opened.
                                        bindAccount(mobile, verifyCode, authCode, nickname, "qq");
                                    }
                                });
                                identifyDialog.show(getSupportFragmentManager());
                            } catch (Exception e) {
                                e.printStackTrace();
                                App.getInstance().showToast("解析数据失败");
                            }
                        }
                    });

                } else {
                    //解绑
                    identifyDialog = CommonIdentifyDialog.newInstance();
                    identifyDialog.setActivity(this);
                    identifyDialog.setDialogData("解绑账号", "remove-bind", App.getInstance().getUserMobile(), null);
                    identifyDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String mobile, String verify) {
                            // Same unlink flow as the WeChat row, using the QQ auth id.
                            unbindAccount(qqId, mobile, verify);
                        }
                    });
                    identifyDialog.show(getSupportFragmentManager());
                }
                break;
        }
        // Reached after every bind or unbind branch of either row; the -1 cases return earlier and
        // track on their own.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatLogin(Event<String> event) {
        // Only events with code 10010 are handled here; others are ignored.
        if (event.getCode() == 10010) {
            // The handle is reset for every such event, including the cancel, deny and other
            // results that open no dialog.
            wechatLoginHandle.reset();
            if (!"cancel".equals(event.getData()) && !"deny".equals(event.getData()) && !"other".equals(event.getData())) {
                // Any other data is taken as the WeChat auth code. No nickname is stored, so
                // bindAccount gets null for it.
                authCode = event.getData();
                identifyDialog = CommonIdentifyDialog.newInstance();
                identifyDialog.setActivity(this);
                identifyDialog.setDialogData("绑定账号", "bind-auth", App.getInstance().getUserMobile(), null);
                identifyDialog.setConfirmListener(new CommonIdentifyDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String mobile, String verifyCode) {
                        bindAccount(mobile, verifyCode, authCode, null, "wechat");
                    }
                });
                identifyDialog.show(getSupportFragmentManager());
            }
        }
    }

    private void unbindAccount(int id, String mobile, String code) {
        // The auth id is sent as a string along with the mobile and code from the dialog.
        ApiClient.createRetrofit()
                .create(UserApi.class)
                .removeBind(id + "", mobile, code)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<ApiResponse>ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>(activity) {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        // A null response does nothing, leaving the dialog in its loading state.
                        if (response != null) {
                            if (response.getCode() == 1) {
                                // On success the dialog closes and status reloads, which turns the
                                // row back to its bind state.
                                if (identifyDialog != null) {
                                    identifyDialog.dismiss();
                                }
                                App.getInstance().showToast("解绑成功");
                                loadBindStatus();
                            } else {
                                App.getInstance().showToast(response.getMsg());
                                if (identifyDialog != null) {
                                    // On a rejected code the dialog stays open with its confirm
                                    // button re-enabled, so the user can retry.
                                    identifyDialog.setConfirmLoading(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors also re-enable confirm, after super.onError has run.
                        if (identifyDialog != null) {
                            identifyDialog.setConfirmLoading(false);
                        }
                    }
                });
    }

    private void bindAccount(String mobile, String code, String auth, String nickname, String type) {
        // Binding goes to the passport server's base URL rather than the default one used for
        // status and unlinking.
        LoginApi api = ApiClient.createRetrofit(ServerConfig.getPassportUrl())
                .create(LoginApi.class);
        String wechatCode = null;
        String qqCode = null;
        // Exactly one of the two code arguments carries auth. "wechat" fills wechatCode, and any
        // other type, here "qq", fills qqCode. For example, type "qq" with auth "abc" sends qqCode
        // "abc" and wechatCode null.
        if ("wechat".equals(type)) {
            wechatCode = auth;
        } else {
            qqCode = auth;
        }
        // The two nulls after wechatCode are passed for both bind types; nickname is null for
        // WeChat.
        api.bindAccount(mobile, code, qqCode, wechatCode, null, null, nickname, type)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<QuickLoginResponse>ioToMain())
                .subscribe(new ZXSubscriber<QuickLoginResponse>(activity) {
                    @Override
                    public void onNext(QuickLoginResponse response) {
                        super.onNext(response);
                        if (response != null) {
                            // Success mirrors unbindAccount: the dialog closes, a toast shows and
                            // status reloads so the row now offers unlinking.
                            if (response.getCode() == 1) {
                                if (identifyDialog != null) {
                                    identifyDialog.dismiss();
                                }
                                App.getInstance().showToast("绑定成功");
                                loadBindStatus();
                            } else {
                                App.getInstance().showToast(response.getMsg());
                                if (identifyDialog != null) {
                                    identifyDialog.setConfirmLoading(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (identifyDialog != null) {
                            identifyDialog.setConfirmLoading(false);
                        }
                    }
                });
    }

    /**
     * This only requests an SMS code; the four empty strings fill the remaining arguments of
     * submit.
     */
    public static void startBind(SmsPresenter smsPresenter, BaseActivity activity, String mobile, String source, String extra) {
        smsPresenter.submit(activity, mobile, source, extra, "", "", "", "");
    }
}
