/*
 * Handles one IM payload on the main thread. It parses the JSON into MessageObj and branches on
 * MessageType: it may update talk permissions, force an exit, remove a message, forward a payload
 * over EventBus or to the host, or build a chat message for appendMessage. Nothing runs once the
 * fragment has lost its activity or before room info is set, and types without a branch are
 * ignored.
 */
package com.melrato.app.activity.live.live_play.chat;

import android.text.TextUtils;
import android.widget.Toast;

import com.melrato.app.activity.App;
import com.melrato.app.bean.chat.ZXChatGiftMessage;
import com.melrato.app.bean.chat.ZXChatImageMessage;
import com.melrato.app.bean.chat.ZXChatMessage;
import com.melrato.app.bean.chat.ZXChatProtonMessage;
import com.melrato.app.bean.chat.ZXChatTextMessage;
import com.melrato.app.bean.chat.ZXChatUserInfo;
import com.melrato.app.bean.im.MessageObj;
import com.melrato.app.bean.im.MessageType23Data;

import app.network.ApiClient;

import org.greenrobot.eventbus.EventBus;

public class MessageTask implements Runnable {

    public final MessageCallback callback;
    public final String json;

    public MessageTask(MessageCallback messageCallback, String str) {
        this.callback = messageCallback;
        this.json = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        LiveChatFrag frag = this.callback.connection.frag;
        // onDetach nulls the activity, so runs still queued after detach do nothing.
        if (LiveChatFrag.getActivityOf(frag) != null && LiveChatFrag.getRoomInfo(frag) != null) {
            // The connection's Gson parses the outer envelope; nested Data payloads are parsed
            // separately with ApiClient's Gson.
            MessageObj messageObj = ImServiceConnection.getGson(this.callback.connection).fromJson(this.json, MessageObj.class);
            // Type 19 changes who may talk, and in both branches muted is the inverse of canTalk.
            // Only the room-wide case writes allMuted. A personal notice writes speakAllowed only
            // when its UserId equals this user's non-empty id.
            if (messageObj.MessageType == 19) {
                boolean muted;
                if (messageObj.IsAll == 1) {
                    LiveChatFrag.getRoomInfo(frag).allMuted = messageObj.canTalk();
                    muted = !messageObj.canTalk();
                } else {
                    muted = !messageObj.canTalk();
                    if (!TextUtils.isEmpty(LiveChatFrag.getUserIdOf(frag)) && LiveChatFrag.getUserIdOf(frag).equals(messageObj.UserId)) {
                        LiveChatFrag.getRoomInfo(frag).speakAllowed = messageObj.canTalk();
                    }
                }
                // The combined RoomInfo result drives the input state even when the notice was
                // about another user.
                boolean canSpeak = LiveChatFrag.getRoomInfo(frag).canSpeak();
                this.callback.connection.frag.setCanSpeak(canSpeak);
                // A personal notice that mutes someone is also listed as a type-19 text item
                // holding that user's name, whichever user it names.
                if (muted && messageObj.IsAll != 1) {
                    ZXChatTextMessage textMessage = new ZXChatTextMessage();
                    textMessage.setType(messageObj.MessageType);
                    String format = String.format("%s", messageObj.UserName);
                    // With an empty name the text falls back to a generic phrase while this user
                    // can still speak, and to a second-person one otherwise.
                    if ("".equals(messageObj.UserName)) {
                        format = canSpeak ? "优秀的小伙伴" : "您";
                    }
                    textMessage.setText(format);
                    LiveChatFrag.appendMessage(this.callback.connection.frag, textMessage);
                }
            } else if (messageObj.MessageType == 21) {
                // Type 21 shows a toast, leaves the room and finishes the activity.
                App.getInstance().showIconToast("您的账号已在其他设备或浏览器进入直播间，已退出！", Toast.LENGTH_SHORT);
                ZhixinIMService.quitRoom(LiveChatFrag.getActivityOf(this.callback.connection.frag));
                LiveChatFrag.getActivityOf(this.callback.connection.frag).finish();
            } else if (messageObj.MessageType == 22) {
                // Type 22 removes the list item with the notice's MessageKey; with no adapter the
                // notice is dropped.
                if (LiveChatFrag.getAdapter(this.callback.connection.frag) != null) {
                    LiveChatFrag.getAdapter(this.callback.connection.frag).removeMessage(messageObj.MessageKey);
                }
            } else if (messageObj.MessageType == 23) {
                // Type 23 is not listed; its Data JSON is parsed, stamped with the type and posted
                // on EventBus, and parse errors are printed and swallowed.
                try {
                    if (!TextUtils.isEmpty(messageObj.Data)) {
                        MessageType23Data data = (MessageType23Data) ApiClient.createGson().fromJson(messageObj.Data, MessageType23Data.class);
                        if (data != null) {
                            data.setMessageType(messageObj.MessageType);
                            EventBus.getDefault().post(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageObj.MessageType == 4) {
                // Type 4 gifts take their body from Data. The message is posted on EventBus and
                // also appended, so addMessageToList animates it and drops it when gifts are
                // shielded.
                try {
                    if (!TextUtils.isEmpty(messageObj.Data)) {
                        ZXChatGiftMessage giftMessage = (ZXChatGiftMessage) ApiClient.createGson().fromJson(messageObj.Data, ZXChatGiftMessage.class);
                        if (giftMessage != null) {
                            ZXChatUserInfo userInfo = new ZXChatUserInfo();
                            userInfo.setAvatar("https://img-avatar.example/" + messageObj.HeadIcon);
                            userInfo.setName(messageObj.NickName);
                            userInfo.setRole(messageObj.Role == 1 ? "teacher" : "");
                            userInfo.setUser_id("" + giftMessage.getUid());
                            // Live gifts use local receive time, not a server time.
                            giftMessage.setTimestamp(System.currentTimeMillis());
                            giftMessage.setType(messageObj.MessageType);
                            giftMessage.setIs_question(messageObj.IsQuestion);
                            giftMessage.setUserInfo(userInfo);
                            giftMessage.setMsgKey(messageObj.MessageKey);
                            giftMessage.setMessageType(messageObj.MessageType);
                            EventBus.getDefault().post(giftMessage);
                            LiveChatFrag.appendMessage(this.callback.connection.frag, giftMessage);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (messageObj.MessageType == 1 || messageObj.MessageType == 2 || messageObj.MessageType == 3 || messageObj.MessageType == 4) {
                // 忽略自己发送的消息
                if (!messageObj.UserId.equals(LiveChatFrag.getUserIdOf(frag))) {
                    ZXChatUserInfo senderInfo = new ZXChatUserInfo();
                    senderInfo.setAvatar("https://img-avatar.example/" + messageObj.HeadIcon);
                    senderInfo.setName(messageObj.NickName);
                    String role = messageObj.Role == 1 ? "teacher" : "";
                    senderInfo.setRole(role);
                    senderInfo.setUser_id(messageObj.UserId);
                    ZXChatMessage chatMessage = null;
                    if (messageObj.MessageType == 1 || messageObj.MessageType == 2) {
                        ZXChatTextMessage textMessage = new ZXChatTextMessage();
                        // Live items use the local clock, while history items use the server's
                        // createdAt.
                        textMessage.setTimestamp(System.currentTimeMillis());
                        textMessage.setType(messageObj.MessageType);
                        textMessage.setIs_question(messageObj.IsQuestion);
                        textMessage.setUserInfo(senderInfo);
                        textMessage.setText(messageObj.Message);
                        chatMessage = textMessage;
                    } else if (messageObj.MessageType == 3) {
                        ZXChatImageMessage imageMessage = new ZXChatImageMessage();
                        imageMessage.setTimestamp(System.currentTimeMillis());
                        imageMessage.setType(messageObj.MessageType);
                        imageMessage.setIs_question(messageObj.IsQuestion);
                        imageMessage.setUserInfo(senderInfo);
                        imageMessage.setOrigin(messageObj.Message.startsWith("Test/Chat") ? "https://image.example/" + messageObj.Message : "https://imcdn.example/" + messageObj.Message);
                        chatMessage = imageMessage;
                    }
                    if (chatMessage != null) {
                        chatMessage.setMsgKey(messageObj.MessageKey);
                        LiveChatFrag.appendMessage(this.callback.connection.frag, chatMessage);
                    }
                }
            } else if (messageObj.MessageType == 24) {
                // Type 24 passes the payload's title (empty when null) and number to the host's
                // ItemListener.onItemSelected; parse errors are printed and swallowed.
                try {
                    if (!TextUtils.isEmpty(messageObj.Data)) {
                        ZXChatProtonMessage protonMessage = (ZXChatProtonMessage) ApiClient.createGson().fromJson(messageObj.Data, ZXChatProtonMessage.class);
                        if (protonMessage != null) {
                            LiveChatFrag.getHostOf(frag).onItemSelected(protonMessage.getTitle() == null ? "" : protonMessage.getTitle(), protonMessage.getNumber());
                        }
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }
}
