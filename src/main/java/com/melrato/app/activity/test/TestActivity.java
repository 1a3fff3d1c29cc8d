/*
 * Debug screen for the IM service. On create it asks the IM API for the web server list and builds
 * a wss address from the first node, adding port 3103 when the API URL contains "learnsite", plus
 * a /sub address. ZhixinIMService is bound from onStart to onStop, so imService is set while the
 * screen is visible. Three click handlers work in order: click1 reads the Authorization cookie and
 * connects, click2 joins a fixed room with that cookie, and click3 pushes the typed text to the
 * same room. Each handler returns early when the address, cookie, text or bound service it needs
 * is missing.
 */
package com.melrato.app.activity.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.live.live_play.chat.ZhixinIMService;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.im.IMServerResponse;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import app.api.ImApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;

import java.util.List;

import okhttp3.Cookie;

/**
 * 调试用, 进行IM debug
 */
public class TestActivity extends BaseActivity {
    public static final String TAG = "TestActivity";

    /**
     * Set only when the server list request succeeds; until then serverUrl and subUrl are null.
     */
    public String serverUrl;
    public String subUrl;
    /**
     * String form of the Authorization cookie, set by connectIm; it stays null if no such cookie
     * is stored.
     */
    public String authCookie;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    public ZhixinIMService imService;
    public boolean bound = false;
    public ImApi apiService;
    public EditText messageInput;

    public static void start(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        messageInput = findViewById(R.id.et_edtitext);

        // The IM API is built on its own base URL from ServerConfig, not on the default client.
        apiService = ApiClient.createRetrofit(ServerConfig.getImapiUrl()).create(ImApi.class);
        apiService.getServerList("web").compose(bindToLifecycle())
                .compose(RxSchedulers.io_main())
                .subscribe(new ZXSubscriber<IMServerResponse>() {
                               @Override
                               public void onNext(IMServerResponse response) {
                                   super.onNext(response);
                                   if (response.getCode() == 0 && response.getData() != null) {
                                       String server = response.getData().getNodes()[0];
                                       if (ServerConfig.getApiUrl().contains("learnsite")) {
                                           serverUrl = "wss://" + server + ":3103";
                                       } else {
                                           serverUrl = "wss://" + server;
                                       }
                                       subUrl = serverUrl + "/sub";
                                       Log.d(TAG, "getServers: " + serverUrl);
                                   }
                               }

                               @Override
                               public void onError(Throwable throwable) {
                                   super.onError(throwable);

                               }
                           }

        );


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ZhixinIMService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The matching unbind in onStop
        // keeps the binding limited to the visible period.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(connection);
    }

    public void click1(View view) {
        // Does nothing until the server list response has produced subUrl.
        if (TextUtils.isEmpty(subUrl)) return;
        connectIm(subUrl);
    }

    public void click2(View view) {
        if (TextUtils.isEmpty(subUrl) || TextUtils.isEmpty(authCookie)) {
            return;
        }

        // Joins the fixed room 5772 with type 2; click3 pushes messages to the same room id and
        // type.
        ZhixinIMService.joinRoom(this, subUrl, authCookie, "5772", 2);
    }


    public void click3(View view) {
        String content = messageInput.getText().toString().trim();
        // Requires a bound service, although the message itself is sent through the HTTP API.
        if (TextUtils.isEmpty(content) || imService == null) {
            return;
        }

        apiService.pushRoomMessage(2, "5772", 1
        , 0, 0, content).compose(bindToLifecycle())
                .compose(RxSchedulers.io_main())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);

                    }
                });
        // The input is cleared right after the request is started, without waiting for its result.
        messageInput.setText("");
    }

    private void connectIm(String address) {
        // Scans every persisted cookie and keeps the last one named Authorization. If there is
        // none, authCookie keeps its earlier value, possibly null, and that value is passed to
        // connect.
        List<Cookie> cookies = new SharedPrefsCookiePersistor(App.getInstance()).loadAll();
        for (Cookie c :
                cookies) {
            if ("Authorization".equals(c.name())) {
                authCookie = c.toString();
            }
            Log.d(TAG, "cookie name " + c.name());
        }
        ZhixinIMService.connect(this, address, authCookie);
    }

    /**
     * Sets an empty message listener when connected and clears it on disconnect, so the service
     * keeps no listener from this activity afterwards.
     */
    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            ZhixinIMService.LocalBinder localBinder = (ZhixinIMService.LocalBinder) binder;
            imService = localBinder.getService();
            imService.setMessageListener(new ZhixinIMService.OnMessageListener() {
                @Override
                public void onMessage(String s) {

                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            if (imService != null) {
                imService.setMessageListener(null);
            }

            imService = null;
        }
    };
}
