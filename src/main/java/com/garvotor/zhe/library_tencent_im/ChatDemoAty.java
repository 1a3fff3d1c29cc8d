/*
 * Sets up the instant-messaging SDK when the screen is created, logs in one fixed user, and once
 * login succeeds applies to join one group. onCreate calls initImSdk before login2, so the SDK is
 * initialised and both listeners are registered before the login request goes out. Incoming
 * messages reach messageListener, which logs each sender's profile and the text or custom
 * elements. Connection events and the confirm button only write to the log. onDestroy removes the
 * message listener that initImSdk added to the shared manager.
 */
package com.garvotor.zhe.library_tencent_im;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;

import java.util.List;

public class ChatDemoAty extends AppCompatActivity {
    private static final String TAG = ChatDemoAty.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_demo);

        final EditText inputView = (EditText) this.findViewById(R.id.edittext);
        // The click handler only logs the trimmed input; nothing is sent through the SDK.
        this.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = inputView.getText().toString().trim();
                Log.d(TAG, msg);
            }
        });


        // The order matters: initialisation and listener registration must come before login, so
        // messages and connection events that follow login reach this screen's listeners.
        this.initImSdk();
        this.login2();
    }

    @Override
    protected void onDestroy() {
        // The manager is a process-wide singleton that would otherwise keep this activity's
        // listener, and through it the activity, after the screen is gone.
        TIMManager.getInstance().removeMessageListener(this.messageListener);
        super.onDestroy();
    }

    private void initImSdk() {
        //关掉异常上报
        TIMManager.getInstance().disableCrashReport();
        TIMManager.getInstance().init(this);
        TIMManager.getInstance().disableStorage();
        // Both listener fields are instance field initialisers, so they already exist when
        // onCreate reaches this call.
        TIMManager.getInstance().addMessageListener(this.messageListener);
        TIMManager.getInstance().setConnectionListener(this.connListener);
    }

    /**
     * Returning false at the end lets the same batch continue to any listeners registered after
     * this one.
     */
    private TIMMessageListener messageListener = new TIMMessageListener() {
        // 接收消息
        // 返回true将终止回调链，不再调用下一个新消息监听器
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (int i = 0; i < msgs.size(); i++) {
                TIMMessage msg = msgs.get(i);
                TIMUserProfile profile = msg.getSenderProfile();
                String nickname = profile.getNickName();
                String faceUrl = profile.getFaceUrl();
                Log.d(TAG, "userProfile nickname = " + nickname);
                Log.d(TAG, "userProfile faceurl = " + faceUrl);
                // Each message can hold several elements of mixed types, so every element is
                // checked on its own.
                for (int j = 0; j < msg.getElementCount(); j++) {
                    TIMElem elem = msg.getElement(j);
                    TIMElemType type = elem.getType();//消息元素类型
                    Log.d(TAG, "elem type : " + type.name());
                    // Image elements are skipped, and any other type only has its type name logged
                    // above.
                    if (type == TIMElemType.Text) {
                        String text = ((TIMTextElem) elem).getText();
                        Log.d(TAG, String.format("发送者[%s] : %s", msg.getSender(), text));
                    } else if (type == TIMElemType.Image) {
                        //图片消息暂不处理
                    } else if (type == TIMElemType.Custom) {
                        //处理自定义消息
                        TIMCustomElem customElem = (TIMCustomElem) elem;
                        // The ext bytes are decoded with the platform default charset.
                        String ext = new String(customElem.getExt());
                        String desc = customElem.getDesc();
                        Log.d(TAG, String.format("自定义消息 发送者[%s] : %s", msg.getSender(), ext + " ; " + desc));
                    }
                }
            }

            return false;
        }
    };

    /**
     * Every callback here only writes to the log; no reconnect or retry is attempted.
     */
    private TIMConnListener connListener = new TIMConnListener() {
        public void onConnected() {
            Log.d(TAG, "chat connected");
        }

        public void onDisconnected(int code, String desc) {
            Log.d(TAG, String.format("chat disconnected, code=%d, desc=%s", code, desc));
        }

        public void onWifiNeedAuth(String s) {
            Log.d(TAG, "chat onWifiNeedAuth " + s);
        }
    };

    /**
     * Login is asynchronous: login2 returns at once, and the result arrives in the callback below.
     */
    private void login2() {
        TIMUser user = new TIMUser();
        user.setIdentifier("demo_user");
        user.setAccountType("YOUR_ACCOUNT_TYPE");
        //发起登录请求
        TIMManager.getInstance().login(
                1400100158, //sdkappid
                user,     //用户帐号
                "YOUR_USER_SIG",  //帐号对应的票据
                new TIMCallBack() {//回调接口
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code含义请参见错误码表
                Log.d(TAG, String.format("登录失败 code=%d, desc=%s", code, desc));
            }

            public void onSuccess() {
                Log.d(TAG, "登录成功");
                String groupId = "@TGS#aKV4EHJFC";
                // Joining the group is only attempted after a successful login; on failure no join
                // is tried.
                ChatDemoAty.this.joinGroup(groupId);
            }
        });
    }

    /**
     * 申请加入群组
     *
     * @param id 群组id
     */
    private void joinGroup(final String id) {
        // id is final so both callbacks can put it in their log lines.
        TIMGroupManager.getInstance().applyJoinGroup(id, null,
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        //错误码code列表请参见错误码表
                        Log.d(TAG, String.format("进入群组[%s]失败，code=%d, desc=%s", id, code, desc));
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, String.format("进入群组[%s]成功", id));
                    }
                });
    }
}
