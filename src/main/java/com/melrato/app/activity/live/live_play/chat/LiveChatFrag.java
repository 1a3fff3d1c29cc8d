/*
 * Runs the chat panel of a live lesson in a phone or pad layout. History pages come from the IM
 * HTTP API and fill a RecyclerView through ChatAdapter. Live traffic arrives from a bound IM
 * service whose callbacks pass through ImServiceConnection, MessageCallback and MessageTask and
 * end in appendMessage and setCanSpeak on the main thread. Outgoing text, expressions and images
 * go to the IM push endpoint, and the local copy is appended only after the server returns a
 * message key. setRoomInfo must be called before onViewCreated, because history loading and room
 * joining need a room id.
 */
package com.melrato.app.activity.live.live_play.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.adapter.LivePlayStudentAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.chat.ZXChatGiftMessage;
import com.melrato.app.bean.chat.ZXChatImageMessage;
import com.melrato.app.bean.chat.ZXChatMessage;
import com.melrato.app.bean.chat.ZXChatTextMessage;
import com.melrato.app.bean.chat.ZXChatUserInfo;
import com.melrato.app.bean.im.MessageListResponse;
import com.melrato.app.bean.im.PushRoomResponse;
import com.melrato.app.bean.im.UploadImageResponse;
import com.melrato.app.bean.live_chat.ChatMessage;
import com.melrato.app.bean.live_chat.ChatRecordsResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.melrato.core.IMAidlInterface;
import app.live.chat.ChatListener;
import app.live.chat.ItemListener;
import app.live.danmu.DanmuManager;
import app.api.ImApi;
import app.api.ChatApi;
import app.camera.CameraHelper;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.live.ad.GiftFlags;
import app.net.error.RxSchedulers;
import app.ui.address.PermissionRationaleDialog;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.SpUtil;
import app.download.FileUtil;
import app.config.PrefKeys;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * 双端直播聊天
 */
public class LiveChatFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Values accepted for the deviceType argument; any other value inflates neither chat bar stub.
     */
    public static final String DEVICE_PHONE = "phone";
    public static final String DEVICE_PAD = "pad";
    public Activity activity;
    /**
     * Created in onCreateView and null before that, which scrollToBottom and clearMessages check
     * for.
     */
    public ChatAdapter adapter;
    /**
     * Gate for the send methods and chat-bar buttons; setCanSpeak updates it together with the
     * hint text.
     */
    public boolean canSpeak;
    /**
     * Both listeners are the host activity, cast in onAttach; it must implement ChatListener and
     * ItemListener.
     */
    public ChatListener hostListener;
    public ItemListener host;
    @Deprecated
    public List<LivePlayStudentAdapter.StudentItem> studentList;
    public RecyclerView recyclerView;
    public UserInfo userInfo;
    public RoomInfo roomInfo;
    public String userName;
    public String avatar;
    /**
     * 1 is the only value labeled "teacher" on local messages; the raw value is also sent
     * unchanged to the push API.
     */
    public int role;
    public String userId;
    public TextView phoneChatText;
    public ImageView phoneGiftIcon;
    public ViewStub phoneStub;
    public TextView padChatText;
    public ImageView padGiftIcon;
    public ViewStub padStub;
    public String deviceType;
    public String classId;
    public String subClassId;
    /**
     * Epoch seconds captured in onViewCreated and passed to getRecords.
     */
    public long startTime;
    public int liveType;
    public LinearLayoutManager layoutManager;
    /**
     * Main-looper handler that MessageCallback posts IM callbacks to; onDetach clears its queue.
     */
    public Handler mainHandler;
    /**
     * 0 means unset; loadChatRecords stores the server time only from its first successful
     * response.
     */
    public long lastServerTime = 0;
    public static final String TAG = LiveChatFrag.class.getSimpleName();
    /**
     * Binder proxy set by ImServiceConnection on connect and nulled on disconnect.
     */
    public IMAidlInterface imService;
    /**
     * Becomes true in onServiceConnected rather than when bindService is called; bindImService and
     * unbindImService both test it.
     */
    public boolean serviceBound;
    public ServiceConnection serviceConnection = new ImServiceConnection(this);
    /**
     * True from the end of onViewCreated until onDestroy; the send methods return silently while
     * it is false.
     */
    public boolean viewReady = false;
    /**
     * Written by the join callback and cleared on disconnect; one of the conditions in wsCanUse.
     */
    public boolean roomJoined = false;

    // websocket 是否可用：状态为 1000 且已加入房间
    private boolean wsCanUse() {
        // A null service also gives false, and a RemoteException from either getOnlineCount call
        // is printed and yields false. The result only chooses the is_web or useMq flag sent with
        // uploads.
        try {
            if (imService != null)
                Log.d(TAG, "wsCanUse ： ZhixinIMService state = " + imService.getOnlineCount());
            Log.d(TAG, "wsCanUse ： ws_joined_room = " + ((roomJoined)));
            if (imService == null || imService.getOnlineCount() != 1000 || !roomJoined) {
                return false;
            } else {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Non-OK results, such as a cancelled pick, return before the intent data is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // 相册选图返回
        if (requestCode == 33) {
            // An empty path from the URI lookup drops the pick without sending anything.
            String imgPath = CameraHelper.getPathFromUri(getContext(), data.getData());
            if (!TextUtils.isEmpty(imgPath)) {
                sendLocalImage(imgPath);
            }
        }
    }

    /**
     * Casting to both listener types here makes a host that lacks either one fail at attach time
     * rather than at its first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            hostListener = (ChatListener) context;
            host = (ItemListener) context;
        } catch (Exception ex) {
            throw new ClassCastException(context.toString()
                    + " must implement LiveChatFragListener");
        }
        // Kept until onDetach; bindService, the mute dialog and MessageTask use this reference.
        this.activity = (Activity) context;
    }

    /**
     * Handles taps from whichever chat bar was inflated. Each action runs only while canSpeak is
     * true, but click tracking at the end runs for every tap, including ignored ones.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_gift:
            case R.id.iv_pad_gift:
                if (canSpeak) {
                    hostListener.start();
                }
                break;
            //点击问老师
            case R.id.iv_ask:
            case R.id.iv_pad_ask:
                if (canSpeak) {
                    hostListener.release();
                }
                break;
            //表情
            case R.id.iv_expression:
            case R.id.iv_pad_expression:
                if (canSpeak) {
                    hostListener.showExpressionPanel();
                }
                break;
            //点击聊天框
            case R.id.ll_chat:
            case R.id.ll_pad_chat:
                if (canSpeak) {
                    hostListener.pause();
                }
                break;
            // The image buttons start the storage-permission flow, which opens the gallery once
            // the permission is granted.
            case R.id.iv_img:
            case R.id.iv_pad_img:
                if (canSpeak) {
                    requestImagePermission();
                }
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Reads the arguments written by newInstance; getArguments must be non-null, so the fragment
     * is meant to be created through that factory.
     */
    @Override
    public void onCreate(@Nullable Bundle instance) {
        super.onCreate(instance);
        // Created on the main looper so posted MessageTask runs happen on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        this.classId = getArguments().getString("classId", "");
        this.subClassId = getArguments().getString("subClassId", "");
        this.liveType = getArguments().getInt("liveType",0);
        // A missing deviceType falls back to the phone layout.
        this.deviceType = getArguments().getString("deviceType", DEVICE_PHONE);
    }

    /**
     * Builds the message list and inflates only the chat bar stub that matches deviceType, wiring
     * its buttons to onClick.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_chat2, container, false);
        FrameLayout chatContainer = root.findViewById(R.id.fl_chat_container);
        recyclerView = root.findViewById(R.id.recyclerView);
        // 添加聊天列表
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        // Loads older history only when an upward scroll (negative dy) reaches the top edge, where
        // canScrollVertically(-1) turns false; downward or zero scrolls never page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy >= 0) return;
                if (!recyclerView.canScrollVertically(-1)) {
                    //不能向上滑动
                    if (!TextUtils.isEmpty(getAdapter(LiveChatFrag.this).getFirstMsgKey())) {
                        // No request is made while the adapter reports an empty first key;
                        // otherwise that key selects the older page.
                        loadMessagesOf(LiveChatFrag.this, getRoomInfo(LiveChatFrag.this).roomId, getAdapter(LiveChatFrag.this).getFirstMsgKey());
                    }
                }
            }
        });
        adapter = new ChatAdapter(getContext(), deviceType);
        recyclerView.setAdapter(adapter);

        // 聊天框
        phoneStub = (ViewStub) root.findViewById(R.id.chat_phone);
        padStub = (ViewStub) root.findViewById(R.id.chat_pad);
        if (DEVICE_PHONE.equals(deviceType)) {
            phoneStub.inflate();
            // phoneChatText and padChatText are the hint labels that setCanSpeak rewrites.
            phoneChatText = root.findViewById(R.id.ll_chat).findViewById(R.id.text1);
            root.findViewById(R.id.ll_chat).setOnClickListener(this);
            root.findViewById(R.id.iv_ask).setOnClickListener(this);
            root.findViewById(R.id.iv_expression).setOnClickListener(this);
            root.findViewById(R.id.iv_img).setOnClickListener(this);
            // The gift icon gets no listener here; refreshGiftEntry attaches one and shows the
            // icon only when gifts are enabled.
            phoneGiftIcon = root.findViewById(R.id.iv_gift);
        } else if (DEVICE_PAD.equals(deviceType)) {
            // The pad layout adds 25 dp of top padding to the chat container.
            chatContainer.setPadding(0, DensityUtils.dpToPx(25.0F), 0, 0);
            padStub.inflate();
            padChatText = root.findViewById(R.id.ll_pad_chat).findViewById(R.id.tv_pad);
            root.findViewById(R.id.ll_pad_chat).setOnClickListener(this);
            root.findViewById(R.id.iv_pad_ask).setOnClickListener(this);
            root.findViewById(R.id.iv_pad_expression).setOnClickListener(this);
            root.findViewById(R.id.iv_pad_img).setOnClickListener(this);
            padGiftIcon = root.findViewById(R.id.iv_pad_gift);
        }

        // Runs after the icons are looked up, because refreshGiftEntry skips null icons.
        refreshGiftEntry();

        return root;
    }

    /**
     * viewReady is cleared first so no send starts during teardown. The fragment then unbinds and
     * asks the service to quit the room; quitting is skipped for users without a remembered login,
     * matching bindImService.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewReady = false;
        unbindImService();
        stopImService();
    }

    /**
     * Nulling activity makes still-queued MessageTask runs do nothing, and every pending handler
     * post is dropped.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * User fields are filled before loadInitialMessages, which needs userInfo. The service is
     * bound after the history request and join. viewReady is set last, so sends are refused until
     * setup ends.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfo = App.getInstance().getUserInfo();
        String defaultName = App.getInstance().getString(R.string.default_user_name);
        // With no user the display fields get defaults, but loadInitialMessages then loads
        // nothing.
        if (userInfo != null) {
            // An empty nickname also falls back to the default name.
            userName = TextUtils.isEmpty(userInfo.getNickname()) ? defaultName : userInfo.getNickname();
            avatar = userInfo.getAvatar();
            role = userInfo.getRole();
            userId = userInfo.getUser_id();
        } else {
            userName = defaultName;
            avatar = "";
            role = 0;
            userId = "";
        }
        // Whole seconds, for example 1,700,000,123,456 ms becomes 1,700,000,123.
        startTime = System.currentTimeMillis() / 1000;

        loadInitialMessages();

        bindImService();

        viewReady = true;
    }

    /**
     * Only users with a remembered login bind. BIND_AUTO_CREATE creates the service if needed, and
     * the outcome arrives in ImServiceConnection.
     */
    private void bindImService() {
        if (!App.getInstance().isRememberLogin()) return;
        if (serviceBound) return;
        activity.bindService(new Intent(activity, ZhixinIMService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Skipped unless onServiceConnected has marked the service bound.
     */
    private void unbindImService() {
        if (!serviceBound) return;
        activity.unbindService(serviceConnection);
    }

    /**
     * Asks the service to leave the room through a static ZhixinIMService call, gated on
     * remembered login like bindImService.
     */
    private void stopImService(){
        if (!App.getInstance().isRememberLogin()) return;
        ZhixinIMService.quitRoom(activity);
    }

    /**
     * Needs userInfo, roomInfo and a remembered login. The list is hidden while the first page
     * (key "0") loads, and loadMessagesPage reveals it on both success and error. The room join is
     * requested right after.
     */
    public void loadInitialMessages() {
        if (userInfo == null) return;
        if (roomInfo == null) return;
        if (!App.getInstance().isRememberLogin()) return;
        recyclerView.setVisibility(View.INVISIBLE);
        loadMessagesPage(roomInfo.roomId, "0");
        joinImRoom(roomInfo.roomId);
    }

    /**
     * Only shows gift icons and never hides them. Icons that are still null because the view does
     * not exist yet are skipped, so a call before onCreateView has no effect.
     */
    public void refreshGiftEntry() {
        // 直播类型为 1 且礼物开关都打开时显示礼物入口
        if (liveType == 1 && GiftFlags.enabled && GiftFlags.muted) {
            // Only the icon for the inflated layout is non-null, so at most one of these branches
            // acts.
            if (DEVICE_PHONE.equals(deviceType) && phoneGiftIcon != null) {
                phoneGiftIcon.setOnClickListener(this);
                phoneGiftIcon.setVisibility(View.VISIBLE);
            }
            if (DEVICE_PAD.equals(deviceType) && padGiftIcon != null) {
                padGiftIcon.setOnClickListener(this);
                padGiftIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins only when the stored IM socket URL, the auth cookie and the room id are all non-empty;
     * otherwise the call is dropped without notice.
     */
    private void joinImRoom(String roomId) {
        String url = SpUtil.getString(activity, PrefKeys.KEY_BASE_IM_WS_URL,"");
        String cookie = SpUtil.getString(activity, PrefKeys.KEY_IM_WS_AUTH_COOKIE,"");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookie) || TextUtils.isEmpty(roomId)) return;
        ZhixinIMService.joinRoom(activity, url, cookie, roomId, liveType);
    }

    /**
     * Builds the local image message, reading only the image bounds through inJustDecodeBounds so
     * no pixels are decoded. The message is appended later by pushRoomMessage, once the upload and
     * the push both succeed.
     */
    private void sendLocalImage(String imgPath) {
        if (!viewReady) return;
        if (!canSpeak) {
            showMuteTip();
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        // If the file cannot be decoded, BitmapFactory leaves width and height at -1.
        int width = opts.outWidth;
        int height = opts.outHeight;

        // 构建本地消息对象 ZXChatMessage
        ZXChatUserInfo chatUserInfo = new ZXChatUserInfo();
        chatUserInfo.setName(userName);
        // Role 1 is the only value labeled teacher; every other role gets an empty label.
        chatUserInfo.setRole(role == 1 ? "teacher" : "");
        chatUserInfo.setAvatar(avatar);
        ZXChatImageMessage image = new ZXChatImageMessage();
        image.setLocalPath(imgPath);
        image.setImgWidth(width);
        image.setImgHeight(height);
        image.setUserInfo(chatUserInfo);
        image.setType(ChatAdapter.TYPE_IMAGE);
        image.setTimestamp(System.currentTimeMillis());

        // 先滚动到底部
        scrollToBottom();
        // 压缩过程可能失败
        compressAndSend(imgPath, image);
    }

    //上传图片
    private void uploadImageChat(String imagePath) {
        // Posts the image to the chat-record API as a multipart form with the sub-class id, the
        // host's getPosition as relative_time, and is_web set to "1" only when wsCanUse is true
        // (empty string otherwise). The outcome is only logged.
        File picture = new File(imagePath);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("subclass_id", subClassId)
                .addFormDataPart("type", ChatMessage.TYPE.IMAGE.getValue())
                .addFormDataPart("relative_time", String.valueOf(hostListener.getPosition()))
                .addFormDataPart("is_question", String.valueOf(0))
                .addFormDataPart("message", picture.getName(), RequestBody.create(MediaType.parse("image/*"), picture))
                .addFormDataPart("is_web", wsCanUse() ? "1": "")
                .build();
        ApiClient.getRetrofit().create(ChatApi.class)
                .createChatRaw(multipartBody)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>(getContext()) {
                    @Override
                    public void onNext(ApiResponse result) {
                        super.onNext(result);
                        if (result == null) {
                            return;
                        }
                        if (result.getCode() == 1) {
                            Logger2.log(TAG, "上传图片类消息 成功 ");
                        } else {
                            Logger2.log(TAG, "上传图片类消息 失败 " + result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log(TAG, "上传图片类消息 错误 ");
                    }
                });
    }

    /**
     * Wraps compression in an Observable that does its work when subscribed; compressAndSend
     * applies ioToMain to it. Images within 1080 x 1920 pass through unchanged, and larger ones
     * are recompressed at quality 80 into a live_chat folder under app storage. Example: 1200 x
     * 800 exceeds the width limit and is compressed, while 1000 x 1900 is passed as is.
     */
    private Observable<String> compressImage(String imagePath) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                File imageFile = new File(imagePath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, opts);
                int width = opts.outWidth;
                int height = opts.outHeight;
                // Either dimension over its limit triggers compression; a failed bounds decode
                // gives -1 and keeps the original path.
                if (width > 1080 || height > 1920) {
                    String format = "";
                    // The extension checks are case sensitive, and "jpeg" is matched without a
                    // dot.
                    if (imagePath.endsWith(".jpg") || imagePath.endsWith("jpeg")) {
                        format = "jpg";
                    } else if (imagePath.endsWith(".png")) {
                        format = "png";
                    } else if (imagePath.endsWith(".gif")) {
                        format = "gif";
                    }
                    // Only oversized files with an unrecognized extension fail; small files of any
                    // type are sent unchanged.
                    if (TextUtils.isEmpty(format)) {
                        subscriber.onError(new Throwable("图片类型不支持 ： " + imagePath));
                        return;
                    }
                    String compressFilePath = FileUtil.getStoragePath(LiveChatFrag.this.getContext()) + "/live_chat";
                    Bitmap.CompressFormat compressFormat = null;
                    if (format.equals("jpg")) {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                    } else if (format.equals("png")) {
                        compressFormat = Bitmap.CompressFormat.PNG;
                    }
                    if (compressFormat != null) {
                        File newFile = new Compressor.Builder(LiveChatFrag.this.getContext())
                                .setMaxWidth(1080.0F)
                                .setMaxHeight(1920.0F)
                                .setQuality(80)
                                .setCompressFormat(compressFormat)
                                .setDestinationDirectoryPath(compressFilePath)
                                .build()
                                .compressToFile(imageFile);
                        subscriber.onNext(newFile.getAbsolutePath());
                    } else {
                        // GIFs pass the format check but have no CompressFormat, so an oversized
                        // GIF keeps its original path.
                        subscriber.onNext(imagePath);
                    }
                } else {
                    subscriber.onNext(imagePath);
                }
                // Every successful path emits once and then completes; the error path has already
                // returned.
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Compression is bound to the fragment lifecycle, and its single path result goes to
     * dispatchMessage. A compression error appears only as a toast of its message.
     */
    private void compressAndSend(final String path, final ZXChatMessage message) {
        compressImage(path).compose(LiveChatFrag.this.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        App.getInstance().showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        // roomInfo is read when compression finishes, not when the image was
                        // picked.
                        dispatchMessage(LiveChatFrag.this, getRoomInfo(LiveChatFrag.this).roomId, s, message);
                    }
                });
    }

    /**
     * Shows a one-button dialog. The room-wide text appears when roomInfo.allMuted is false and
     * the personal text when it is true; MessageTask stores the room-wide talk permission in
     * allMuted.
     */
    private void showMuteTip() {
        if (activity == null && isDetached()) return;
        new MaterialDialog.Builder(activity)
                .content((!roomInfo.allMuted) ? "全员禁言！" : "您已被禁言！")
                .positiveText("确定")
                .show();
    }

    /**
     * Requests READ_EXTERNAL_STORAGE through PermissionX. A rationale dialog appears before the
     * system prompt, and a second dialog points to settings after a permanent denial. Both dialogs
     * use the storage text whenever the permission list is non-empty. Only a full grant opens the
     * gallery.
     */
    private void requestImagePermission() {
        com.permissionx.guolindev.PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE).onExplainRequestReason(new com.permissionx.guolindev.callback.ExplainReasonCallback() {
            @Override
            public void onExplainReason(com.permissionx.guolindev.request.ExplainScope permissionGrantedContext, List<String> permissions) {
                final PermissionRationaleDialog permissionRationaleDialog = new PermissionRationaleDialog(LiveChatFrag.this.getContext(), "权限申请", permissions);

                permissionRationaleDialog.show();
                permissionRationaleDialog.setNegativeText("取消")
                        .setPositiveText("好的")
                        .setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                permissionRationaleDialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                if (permissions.size() != 0) {
                    permissionRationaleDialog.setContent(LiveChatFrag.this.getString(R.string.permission_storage_live));
                }
                // The custom dialog replaces PermissionX's default rationale UI.
                permissionGrantedContext.showRequestReasonDialog(permissionRationaleDialog);
            }
        }).onForwardToSettings(new com.permissionx.guolindev.callback.ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(com.permissionx.guolindev.request.ForwardScope permissionDeniedContext, List<String> permissions) {
                final PermissionRationaleDialog permissionRationaleDialog = new PermissionRationaleDialog(LiveChatFrag.this.getContext(), "权限申请", permissions);

                permissionRationaleDialog.show();

                permissionRationaleDialog.setNegativeText("取消")
                        .setPositiveText("设置")
                        .setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                permissionRationaleDialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                if (permissions.size() != 0) {
                    permissionRationaleDialog.setContent(LiveChatFrag.this.getString(R.string.permission_storage_live));
                }
                // Same dialog layout, but the positive action leads to the app's settings page.
                permissionDeniedContext.showForwardToSettingsDialog(permissionRationaleDialog);
            }
        }).request(new com.permissionx.guolindev.callback.RequestCallback() {
            @Override
            public void onResult(boolean success, List<String> grantedPermissions, List<String> requestPermissions) {
                if (success) {
                    CameraHelper.openGallery(LiveChatFrag.this);
                }
            }
        });
    }

    //本地发送文字表情类消息
    public void sendExpression(String msgType) {
        // msgType is the expression identifier and is sent as the message text with IM message
        // type 2. The local copy uses TYPE_EMOTION and appears only after the push returns a key.
        if (!viewReady) return;
        if (!canSpeak) {
            showMuteTip();
            return;
        }
        // 构建本地消息对象 ZXChatMessage
        ZXChatUserInfo chatUserInfo = new ZXChatUserInfo();
        chatUserInfo.setName(userName);
        chatUserInfo.setRole(role == 1 ? "teacher" : "");
        chatUserInfo.setAvatar(avatar);
        // The "expression" user type distinguishes this from chat and question text.
        chatUserInfo.setType("expression");
        ZXChatTextMessage message = new ZXChatTextMessage();
        message.setText(msgType);
        message.setUserInfo(chatUserInfo);
        message.setType(ChatAdapter.TYPE_EMOTION);
        message.setTimestamp(System.currentTimeMillis());
        // 先滚动到底部
        scrollToBottom();
        int isQuestion = 0;
        pushRoomMessage(liveType,roomInfo.roomId, 2,isQuestion, role, msgType, message);
    }

    /**
     * @param isQuestion 1:提问 其他:聊天类信息
     */
    public void sendTextMessage(String text, int isQuestion) {
        // Text goes out as IM message type 1 with the question flag. As with the other send paths,
        // it is shown locally only after pushRoomMessage gets a message key back.
        if (!viewReady) return;
        if (!canSpeak) {
            showMuteTip();
            return;
        }

        ZXChatUserInfo chatUserInfo = new ZXChatUserInfo();
        chatUserInfo.setName(userName);
        chatUserInfo.setRole(role == 1 ? "teacher" : "");
        chatUserInfo.setAvatar(avatar);
        chatUserInfo.setType(isQuestion == 1 ? "question" : "chat"); // 是否为提问 1 为提问， 0 为聊天
        ZXChatTextMessage message = new ZXChatTextMessage();
        message.setText(text);
        message.setUserInfo(chatUserInfo);
        message.setType(ChatAdapter.TYPE_TEXT);
        message.setTimestamp(System.currentTimeMillis());
        // 先滚动到底部
        scrollToBottom();

        pushRoomMessage(liveType, roomInfo.roomId, 1,isQuestion, role, text, message);
    }

    /**
     * Jumps to the last item without animation; an empty list or a missing adapter is left alone.
     */
    private void scrollToBottom() {
        if (adapter==null)  return;
        if (adapter.getItemCount()==0)  return;
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    //加载聊天记录
    private void loadChatRecords(final String subClassId, int getCount) {
        // Fetches getCount records for the sub-class, passing startTime, and adds each one through
        // the adapter with the true flag. Images get a 0 x 0 size because only their URL is known.
        // chat_at seconds are multiplied by 1000, so 1,200 becomes 1,200,000 ms.
        ApiClient.getRetrofit().create(ChatApi.class)
                .getRecords(subClassId, getCount, startTime)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ChatRecordsResponse>(getContext()) {
                    @Override
                    public void onNext(ChatRecordsResponse chatResp) {
                        super.onNext(chatResp);
                        if (chatResp == null) {
                            return;
                        }
                        if (chatResp.getCode() == 1) {
                            // Only the first successful response sets lastServerTime.
                            if (getLastServerTime(LiveChatFrag.this) == 0) {
                                setLastServerTime(LiveChatFrag.this, chatResp.getServer_time());
                            }
                            if (chatResp.getItems() != null && chatResp.getItems().size() > 0) {
                                for (ChatMessage chatMessage : chatResp.getItems()) {
                                    if (chatMessage.getMsgType() == ChatMessage.TYPE.IMAGE) {
                                        ZXChatImageMessage imageMessage = new ZXChatImageMessage();
                                        imageMessage.setOrigin(chatMessage.getMessage());
                                        imageMessage.setImgWidth(0);
                                        imageMessage.setImgHeight(0);
                                        ZXChatUserInfo chatUserInfo = new ZXChatUserInfo();
                                        chatUserInfo.setName(chatMessage.getNickname());
                                        chatUserInfo.setAvatar(chatMessage.getHead_icon());
                                        chatUserInfo.setRole(chatMessage.getRole() == 1 ? "teacher" : "");
                                        if (chatMessage.isQuestion()) {
                                            chatUserInfo.setType("question");
                                        } else {
                                            chatUserInfo.setType("chat");
                                        }
                                        imageMessage.setUserInfo(chatUserInfo);
                                        imageMessage.setType(ChatAdapter.TYPE_IMAGE);
                                        imageMessage.setTimestamp(chatMessage.getChat_at() * 1000L);
                                        getAdapter(LiveChatFrag.this).addMessage(imageMessage, true);
                                    } else {
                                        ZXChatTextMessage textMessage = new ZXChatTextMessage();
                                        textMessage.setText(chatMessage.getMessage());
                                        ZXChatUserInfo zxChatUserInfo = new ZXChatUserInfo();
                                        zxChatUserInfo.setName(chatMessage.getNickname());
                                        zxChatUserInfo.setAvatar(chatMessage.getHead_icon());
                                        zxChatUserInfo.setRole(chatMessage.getRole() == 1 ? "teacher" : "");
                                        if (chatMessage.getMsgType() == ChatMessage.TYPE.EMOTION) {
                                            textMessage.setType(ChatAdapter.TYPE_EMOTION);
                                        } else {
                                            textMessage.setType(ChatAdapter.TYPE_TEXT);
                                        }
                                        textMessage.setIs_question(chatMessage.getIs_question());
                                        textMessage.setUserInfo(zxChatUserInfo);
                                        textMessage.setTimestamp(chatMessage.getChat_at() * 1000L);
                                        getAdapter(LiveChatFrag.this).addMessage(textMessage, true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Stores the flag and rewrites whichever hint label exists; before onCreateView both labels
     * are null and only the flag changes.
     */
    public void setCanSpeak(boolean canSpeak) {
        this.canSpeak = canSpeak;
        if (DEVICE_PHONE.equals(deviceType)&&phoneChatText!=null) {
            phoneChatText.setText(canSpeak ? "说点什么吧..." : "禁言了...");
        }
        if (DEVICE_PAD.equals(deviceType)&&padChatText!=null) {
            padChatText.setText(canSpeak ? "说点什么吧..." : "禁言了...");
        }
    }

    /**
     * systemOnly removes just gift items, walking backwards so each removal does not shift indices
     * still to be visited, and notifies each removal at its own position. Otherwise the whole list
     * is cleared and the first page is fetched again.
     */
    public void clearMessages(boolean systemOnly) {
        if (adapter == null) return;
        List<ChatAdapter.ChatItem> alist = adapter.getItems();
        if (systemOnly) {
            // 仅清除礼物消息
            for (int i = alist.size() - 1; i >= 0; i--) {
                if (alist.get(i).message.getType() == ChatAdapter.TYPE_GIFT) {
                    alist.remove(alist.get(i));
                    adapter.notifyItemRangeRemoved(i, 1);
                }
            }
        } else {
            alist.clear();
            adapter.notifyDataSetChanged();
            // Unlike loadInitialMessages, this reload neither hides the list nor rejoins the room.
            loadMessagesPage(roomInfo.roomId, "0");
        }
    }

    /**
     * Must be called before onViewCreated for history loading and room joining to start.
     */
    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    /**
     * Loads one page of 20 messages. Key "0" marks the initial load, and any other key is the
     * adapter's first key taken from the scroll listener. Server types 3, 1 or 2, and 4 become
     * image, text and gift messages; other types are skipped.
     */
    private void loadMessagesPage(String roomId, String messageKey) {
        ZXSubscriber<MessageListResponse> subscriber = new ZXSubscriber<MessageListResponse>() {
            @Override
            public void onNext(MessageListResponse response) {
                super.onNext(response);
                if (response == null) return;
                if (response.getCode() == 1) {
                    int size = 0;
                    if (response.getData() != null && response.getData().getList() != null) {
                        size = response.getData().getList().size();
                        for (MessageListResponse.Data.ContentItem item : response.getData().getList()) {
                            if (item.getMessageType() == 3) {
                                ZXChatImageMessage imageMessage = new ZXChatImageMessage();
                                // Stored image paths become full URLs with one of two fixed host
                                // prefixes; paths starting with "Test/Chat" take the second
                                // prefix.
                                String imageUrl = "https://imcdn.example/";
                                imageUrl += item.getMessage();
                                if (item.getMessage().startsWith("Test/Chat")) {
                                    imageUrl = "https://image.example/";
                                    imageUrl += item.getMessage();
                                }
                                imageMessage.setOrigin(imageUrl);
                                imageMessage.setImgWidth(0);
                                imageMessage.setImgHeight(0);
                                ZXChatUserInfo chatUserInfo = new ZXChatUserInfo();
                                chatUserInfo.setName(item.getNickName());
                                // Avatars arrive as paths, and every message type gets the same
                                // fixed prefix.
                                chatUserInfo.setAvatar("https://img-avatar.example/" + item.getHeadIcon());
                                chatUserInfo.setRole(item.getRole() == 1 ? "teacher" : "");
                                imageMessage.setUserInfo(chatUserInfo);
                                imageMessage.setType(ChatAdapter.TYPE_IMAGE);
                                // createdAt is in seconds; 1,200 becomes 1,200,000 ms.
                                imageMessage.setTimestamp(item.getCreatedAt() * 1000L);
                                imageMessage.setMsgId(item.getId());
                                imageMessage.setMsgKey(item.getMessageKey());
                                getAdapter(LiveChatFrag.this).addMessage(imageMessage, true);
                            } else if (item.getMessageType() == 1 || item.getMessageType() == 2) {
                                ZXChatTextMessage textMessage = new ZXChatTextMessage();
                                textMessage.setText(item.getMessage());
                                ZXChatUserInfo zxChatUserInfo = new ZXChatUserInfo();
                                zxChatUserInfo.setName(item.getNickName());
                                zxChatUserInfo.setAvatar("https://img-avatar.example/" + item.getHeadIcon());
                                zxChatUserInfo.setRole(item.getRole() == 1 ? "teacher" : "");
                                // Server types 1 and 2 are passed straight through as the adapter
                                // type.
                                textMessage.setType(item.getMessageType());
                                textMessage.setUserInfo(zxChatUserInfo);
                                textMessage.setTimestamp(item.getCreatedAt() * 1000L);
                                textMessage.setMsgId(item.getId());
                                textMessage.setMsgKey(item.getMessageKey());
                                getAdapter(LiveChatFrag.this).addMessage(textMessage, true);
                            } else if (item.getMessageType() == 4) {
                                // The gift fields come from JSON carried in the message text;
                                // sender data is then filled in from the item.
                                ZXChatGiftMessage giftMessage = (ZXChatGiftMessage) ApiClient.createGson().fromJson(item.getMessage(), ZXChatGiftMessage.class);
                                ZXChatUserInfo userInfo = new ZXChatUserInfo();
                                userInfo.setName(item.getNickName());
                                userInfo.setAvatar("https://img-avatar.example/" + item.getHeadIcon());
                                userInfo.setRole(item.getRole() == 1 ? "teacher" : "");
                                giftMessage.setType(item.getMessageType());
                                giftMessage.setUserInfo(userInfo);
                                // 接口取得数据中 timestamp 单位为 s，进行单位转换
                                giftMessage.setTimestamp(item.getCreatedAt() * 1000L);
                                giftMessage.setMsgId(item.getId());
                                giftMessage.setMsgKey(item.getMessageKey());
                                getAdapter(LiveChatFrag.this).addMessage(giftMessage, true);
                            }
                        }
                    }
                    // 滚动
                    if ("0".equals(messageKey)) {
                        // After inserting at the top, the first page waits 500 ms, then jumps to
                        // the bottom and makes the list visible again.
                        getAdapter(LiveChatFrag.this).notifyItemRangeInserted(0, size);
                        getRecyclerView(LiveChatFrag.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottomOf(LiveChatFrag.this);
                                getRecyclerView(LiveChatFrag.this).setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    } else {
                        getAdapter(LiveChatFrag.this).notifyItemRangeInserted(0, size);
                        // Older pages insert at the top and then move the list 30 dp toward its
                        // start, because the dip2px result is negated.
                        getRecyclerView(LiveChatFrag.this).scrollBy(0, DensityUtils.dip2px(LiveChatFrag.this.getContext(), 30.0F) * -1);
                    }
                }
            }

            // On failure the first page still reveals the list; errors on older pages are silent.
            @Override
            public void onError(Throwable e) {
                if ("0".equals(messageKey)) {
                    getRecyclerView(LiveChatFrag.this).setVisibility(View.VISIBLE);
                }
            }
        };

        // 判断是否屏蔽掉礼物
        boolean isShield = SpUtil.getBoolean(getContext(), PrefKeys.KEY_IS_SHEILD_GIFT,false);
        // With gift shielding on, the filtered endpoint is called with an extra argument of -4.
        // Both calls ask for 20 items and share one subscriber.
        if (isShield) {
            ApiClient.createRetrofit(ServerConfig.getImapiUrl()).create(ImApi.class)
                    .getRoomMessagesFiltered(roomId, messageKey, 20, -4)
                    .compose(this.bindLifecycle())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(subscriber);
        } else {
            ApiClient.createRetrofit(ServerConfig.getImapiUrl()).create(ImApi.class)
                    .getRoomMessages(roomId, messageKey, 20)
                    .compose(this.bindLifecycle())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(subscriber);
        }
    }

    //上传文字类消息
    private void uploadTextMessage(final String content, final String type, int s_q) {
        // Records text with the chat API using the sub-class id, the host's getPosition and s_q as
        // the question flag. useMq is "1" when the socket is usable and null otherwise. Results
        // are only logged.
        boolean useMq = wsCanUse();
        ApiClient.getRetrofit().create(ChatApi.class)
                .createChat(
                        subClassId,
                        content,
                        type,
                        String.valueOf(hostListener.getPosition()),
                        s_q,
                        useMq ? "1" : null)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>(getContext()) {
                    @Override
                    public void onNext(ApiResponse result) {
                        super.onNext(result);
                        if (result == null) {
                            return;
                        }
                        if (result.getCode() == 1) {
                            Logger2.log(TAG, "上传文字类消息 成功 content = " + content);
                        } else {
                            Logger2.log(TAG, "上传文字类消息 失败 content = " + content);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log(TAG, "上传文字类消息 错误 content = " + content);
                    }
                });
    }

    //向 IM 发送消息
    private void pushRoomMessage(int liveType, String roomId, int messageType, int isQuestion, int role, String text, final ZXChatMessage chatMessage) {
        // Sends one message to the IM push API. Success here is code 0, unlike the upload APIs,
        // which use 1. The returned MessageKey is stored on the local message before it is
        // appended, so key-based removal (MessageTask type 22) can find it. Without a key the
        // message is never shown; other codes toast the server text if there is any.
        ApiClient.createRetrofit(ServerConfig.getImapiUrl()).create(ImApi.class)
                .pushRoomMessage(liveType, roomId, messageType,isQuestion, role, text)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<PushRoomResponse>() {
                    @Override
                    public void onNext(PushRoomResponse response) {
                        super.onNext(response);
                        if (response != null) {
                            if (response.getCode() == 0) {
                                if (chatMessage != null) {
                                    if (response.getData() != null && response.getData().MessageKey != null) {
                                        chatMessage.setMsgKey(response.getData().MessageKey);
                                        appendMessage(LiveChatFrag.this, chatMessage);
                                    }
                                }
                            } else if (response.getCode() == -500) {
                                // 禁言提醒
                                showMuteTipOf(LiveChatFrag.this);
                            } else {
                                if (!TextUtils.isEmpty(response.getMsg())) {
                                    App.getInstance().showIconToast(response.getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Uploads the compressed or original file as imgs[] with the room id. On code 1 with at least
     * one returned string, the first string is pushed as an IM type 3 message carrying the local
     * image message.
     */
    private void uploadImagesToRoom(String roomId, String imgPath, final ZXChatMessage chatMessage) {
        File picture = new File(imgPath);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("room_id", roomId)
                .addFormDataPart("imgs[]", picture.getName(), RequestBody.create(MediaType.parse("image/*"), picture))
                .build();

        ApiClient.createRetrofit(ServerConfig.getImapiUrl()).create(ImApi.class)
                .uploadImage(multipartBody)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<UploadImageResponse>() {

                    @Override
                    public void onNext(UploadImageResponse result) {
                        super.onNext(result);
                        if (result == null) return;
                        if (result.getCode() != 1) return;
                        if (result.getData() == null || result.getData().length <= 0) return;
                        // 上传成功逻辑
                        pushRoomMessageOf(LiveChatFrag.this, getLiveType(LiveChatFrag.this), roomId, 3,0, getRole(LiveChatFrag.this), result.getData()[0], chatMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * These assignment helpers return the value they store.
     */
    public static long setLastServerTime(LiveChatFrag liveChatFrag, long lastServerTime) {
        return liveChatFrag.lastServerTime = lastServerTime;
    }

    public static long getLastServerTime(LiveChatFrag liveChatFrag) {
        return liveChatFrag.lastServerTime;
    }

    public static ChatAdapter getAdapter(LiveChatFrag liveChatFrag) {
        return liveChatFrag.adapter;
    }

    /**
     * Common path for live messages and acknowledged own messages. Gifts are animated by the host
     * first, even when shielded. Shielded gifts then stop, so they neither enter the list nor
     * reach the danmu and stop calls.
     */
    private void addMessageToList(ZXChatMessage msg) {
        // Both positions are read before the insert, and the list follows new messages only when
        // the last visible item was within 5 of the end. With 40 items and item 36 visible, 40 -
        // 36 = 4, so it scrolls; with item 30 visible, 10 > 5, so it stays. With nothing visible
        // the position is -1, so an empty list gives 0 - (-1) = 1 and scrolls.
        int end = layoutManager.findLastVisibleItemPosition();
        int itemCount = adapter.getItemCount();

        // 礼物消息动画展示
        if(msg.getType() == ChatAdapter.TYPE_GIFT) {
            ZXChatGiftMessage giftMsg = (ZXChatGiftMessage) msg;
            hostListener.showGift(giftMsg);
        }

        // 是否屏蔽礼物消息
        boolean isShield = SpUtil.getBoolean(getContext(), PrefKeys.KEY_IS_SHEILD_GIFT, false);
        if (msg.getType() == ChatAdapter.TYPE_GIFT) {
            if (isShield) {
                return;
            }
        }

        // The insert is notified at the last position, matching the false-flag add.
        adapter.addMessage(msg, false);
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        // 判断是否需要滚动，到底部才滚动
        if (itemCount - end <= 5) {
            scrollToBottom();
        }

        // Only TYPE_TEXT messages become danmu; stop() is called for every message that reaches
        // this point.
        if (hostListener == null) return;
        if (msg.getType() == ChatAdapter.TYPE_TEXT) {
            ZXChatTextMessage textMessage = (ZXChatTextMessage) msg;
            hostListener.addMessage(textMessage.getText(), DanmuManager.DanmuType.CHAT);
        }
        hostListener.stop();
    }

    /**
     * Static forwarders that let the listener classes and anonymous subscribers reach this
     * fragment's private methods and fields.
     */
    public static void showMuteTipOf(LiveChatFrag fragment) {
        fragment.showMuteTip();
    }

    public static void scrollToBottomOf(LiveChatFrag chatFragment) {
        chatFragment.scrollToBottom();
    }

    public static Handler getHandler(LiveChatFrag frag) {
        return frag.mainHandler;
    }

    public static int getLiveType(LiveChatFrag liveChatFrag) {
        return liveChatFrag.liveType;
    }

    public static int getRole(LiveChatFrag liveChatFrag) {
        return liveChatFrag.role;
    }

    public static RoomInfo getRoomInfo(LiveChatFrag liveChatFrag) {
        return liveChatFrag.roomInfo;
    }

    public static RecyclerView getRecyclerView(LiveChatFrag liveChatFrag) {
        return liveChatFrag.recyclerView;
    }

    public static void dispatchMessage(LiveChatFrag frag, String roomId, String imgPath, ZXChatMessage chatMessage) {
        // 图片压缩后上传到服务器
        frag.uploadImagesToRoom(roomId, imgPath, chatMessage);
    }

    public static void pushRoomMessageOf(LiveChatFrag frag, int liveType, String roomid, int msgType, int isQuestion, int role, String message, final ZXChatMessage chatMessage) {
        frag.pushRoomMessage(liveType, roomid, msgType, isQuestion, role, message, chatMessage);
    }

    public static void loadMessagesOf(LiveChatFrag frag, String roomId, String messageKey) {
        frag.loadMessagesPage(roomId,messageKey);
    }

    public static void appendMessage(LiveChatFrag liveChatFrag, ZXChatMessage msg) {
        liveChatFrag.addMessageToList(msg);
    }

    /**
     * The bundle keys here match the reads in onCreate.
     */
    public static LiveChatFrag newInstance(String classId,String subClassId,int liveType, String deviceType) {
        LiveChatFrag frag = new LiveChatFrag();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("subClassId", subClassId);
        bundle.putInt("liveType",liveType);
        bundle.putString("deviceType",deviceType);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Called from ImServiceConnection on both connect and disconnect.
     */
    public static IMAidlInterface setImService(LiveChatFrag liveChatFrag, IMAidlInterface imService) {
        return liveChatFrag.imService = imService;
    }

    public static boolean setServiceBound(LiveChatFrag liveChatFrag, boolean serviceBound) {
        return liveChatFrag.serviceBound = serviceBound;
    }

    /**
     * Written by JoinCallback from a binder thread and by ImServiceConnection; the last write
     * wins.
     */
    public static boolean setRoomJoined(LiveChatFrag liveChatFrag, boolean roomJoined) {
        return liveChatFrag.roomJoined = roomJoined;
    }

    public static Activity getActivityOf(LiveChatFrag liveChatFrag) {
        return liveChatFrag.activity;
    }

    public static String getUserIdOf(LiveChatFrag liveChatFrag) {
        return liveChatFrag.userId;
    }

    public static ItemListener getHostOf(LiveChatFrag liveChatFrag){
        return liveChatFrag.host;
    }

    public static IMAidlInterface getImService(LiveChatFrag frag) {
        return frag.imService;
    }

    public static String getLogTag(){
        return TAG;
    }

    @Deprecated
    public void setStudentList(List<LivePlayStudentAdapter.StudentItem> studentList) {
        this.studentList = studentList;
    }

    /**
     * Room state shared with MessageTask, which updates allMuted and speakAllowed as
     * talk-permission notices arrive.
     */
    public static class RoomInfo {
        public int status;
        public String token;
        public String classId;
        public String subClassId;
        public boolean allMuted;
        public boolean speakAllowed;
        public String name;
        public String roomId;

        /**
         * True only when both flags are true. MessageTask writes the room-wide talk permission
         * into allMuted and this user's own permission into speakAllowed, so speaking needs both.
         */
        public boolean canSpeak() {
            // 组合状态
            return allMuted ? speakAllowed : false;
        }
    }
}
