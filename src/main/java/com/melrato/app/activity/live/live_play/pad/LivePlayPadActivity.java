/*
 * Plays one sub-class either as a live stream or as a replay, with chat, outline and ranking tabs,
 * a gift panel, an expression grid, question cards and pushed ad cards around the video. onCreate
 * reads the intent extras, builds every view, then calls loadLiveInfo. When the enter-class
 * request succeeds, it chooses live playback or loadLiveReply, stores roomId and liveTime, sets up
 * the chat room and starts the 60-second keepAlive timer. Much of the later work reads that shared
 * state, including gift sending, online counts, keepAlive and danmu syncing. Chat input, gift
 * panel and question cards reach this activity through ChatListener callbacks and EventBus events,
 * and the activity routes them by the inputMode string and the GiftFlags switches.
 */
package com.melrato.app.activity.live.live_play.pad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.live.live_play.LiveContributionFragment;
import com.melrato.app.activity.live.live_play.LiveGiftDialog;
import com.melrato.app.activity.live.live_play.LiveOutlineFragment;
import com.melrato.app.activity.live.live_play.LiveQAFragment;
import com.melrato.app.activity.live.live_play.LiveQuestionModel;
import com.melrato.app.activity.live.live_play.RechargeProtonDialog;
import com.melrato.app.activity.live.live_play.chat.LiveChatFrag;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.user.offline.NewOfflineVideosAty;
import com.melrato.app.adapter.ChatExpressionAdapter;
import com.melrato.app.adapter.ViewPagerAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.Award;
import com.melrato.app.bean.AwardResponse;
import com.melrato.app.bean.NetType;
import com.melrato.app.bean.charge.ProtonChargeResponse;
import com.melrato.app.bean.chat.ZXChatGiftMessage;
import com.melrato.app.bean.db.Base64Image;
import com.melrato.app.bean.db.OfflieVideoBean;
import com.melrato.app.bean.db.VideoProgress;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.im.MessageType23Data;
import com.melrato.app.bean.im.RoomOnLineNumResponse;
import com.melrato.app.bean.ldl.liveroom.LiveQuestion;
import com.melrato.app.bean.ldl.liveroom.LiveSubmitQuestionResponse;
import com.melrato.app.bean.live.EnterLiveClassResponse;
import com.melrato.app.bean.live.Expression;
import com.melrato.app.bean.live.FeedbackResponse;
import com.melrato.app.bean.live.Gift;
import com.melrato.app.bean.live.GiftOpenResponse;
import com.melrato.app.bean.live.GiftResponse;
import com.melrato.app.bean.live.GiftStaticResponse;
import com.melrato.app.bean.live.IssuesResponse;
import com.melrato.app.bean.live.KeepAliveResponse;
import com.melrato.app.bean.live.LiveReplyResponse;
import com.melrato.app.bean.live.PushLiveInfoByIdResponse;
import com.melrato.app.bean.live.PushLiveInfoResponse;
import com.melrato.app.bean.live_chat.ChatMessage;
import com.melrato.app.bean.live_chat.ChatRecordsResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.bean.video.VideoPlayAuthResponse;
import com.melrato.app.function.download.ZXDownloadService;
import com.melrato.app.receiver.NetworkChangeReceiver;
import com.melrato.app.videoplayer.aliyunplayer.AliyunLiveVideoView;
import com.melrato.app.videoplayer.aliyunplayer.LiveMediaController;
import com.melrato.app.videoplayer.baseplayer.VideoUrl;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.LiveIncentiveDialog;
import com.melrato.app.widget.dialog.LiveScoreDialog;
import com.melrato.app.widget.dialog.VideoCacheDialog;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.pingplusplus.android.Pingpp;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.umeng.socialize.UMShareAPI;

import app.api.ChatApi;
import app.api.CourseLiveApi;
import app.api.GiftPayApi;
import app.api.ImApi;
import app.api.LiveApi;
import app.api.ShareTaskApi;
import app.api.UserApi;
import app.api.VideoApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.live.ad.GiftAnimationQueue;
import app.live.ad.GiftFlags;
import app.live.ad.LivePlayAdControl;
import app.live.ad.LiveQuestionCard;
import app.live.chat.ChatListener;
import app.live.chat.ItemListener;
import app.live.danmu.DanmuController;
import app.live.danmu.DanmuManager.DanmuType;
import app.live.danmu.DanmuSyncer;
import app.offline.task.OfflineVideoTask;
import payment.result.PayResultHandler;
import app.order.store.PaidOrderStore;
import app.navigator.OnTitleClickListener;
import app.download.FileUtil;
import app.download.TaskManager;
import app.share.ShareCallback;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.main.core.net.NetChangeListener;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.util.AnalyticsTracker;
import app.util.AppVersionUtil;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.NumberFormatUtil;
import app.util.ScreenUtil2;
import app.util.SpUtil;
import app.util.StatusBarUtil;
import app.util.ViewPagerTabUtil;
import app.view.chat.ChatInputBar;
import app.ui.address.PermissionRationaleDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 平板端视频直播、回放页
 */

public class LivePlayPadActivity extends BaseActivity implements View.OnClickListener, ChatListener, ShareCallback,
        ItemListener, LiveScoreDialog.OnLoadFeedback, LiveScoreDialog.OnPostFeedback {

    /**
     * TAG labels log lines. REQUEST_LOGIN is the request code for the login screen, and
     * onActivityResult uses it to resume the loading that onCreate skipped.
     */
    public static final String TAG = "LivePlayPadActivity";
    public static final int REQUEST_LOGIN = 10000;

    public TitleBar titleBar;
    public List<VideoUrl> videoUrls = new ArrayList<>();
    public List<Fragment> fragments;
    /**
     * Screen size from ScreenUtil2, read in setupVideoView. Fullscreen uses the longer side as
     * width and the shorter side as height, whatever the current orientation.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Video size measured after the first layout pass, through videoView.post. Leaving fullscreen
     * restores these values.
     */
    public int videoWidth;
    public int videoHeight;
    public ViewPager viewPager;
    public ConstraintLayout numLayout;
    public LinearLayout footerLayout;
    public LinearLayout chatLayout;
    public TextView likeNumText;
    public TextView focusNumText;
    public LinearLayout scoreLayout;
    public LinearLayout downloadLayout;
    public TextView onlineNumText;
    public AliyunLiveVideoView videoView;
    public MagicIndicator magicIndicator;
    public FrameLayout videoContainer;
    public FrameLayout tabContainer;
    /**
     * Set by the pad fullscreen callback in setupVideoView. It mirrors whether the title bar, chat
     * and footer are currently hidden.
     */
    public boolean isFullScreen;

    // 礼物
    public View giftPanel;
    public RelativeLayout giftViewPager;
    public ImageView closeButton;
    public TextView giftSendButton;
    /**
     * Holds the gift count as text. sendGift parses it with Integer.parseInt, so only digits may
     * be written here: "1" from start(), a preset label, or a positive number from custom input.
     */
    public TextView giftNumText;
    /**
     * Shows the proton balance. sendGift parses this text as the balance, so setProtonCount must
     * be the only writer.
     */
    public TextView protonText;
    public PopupWindow giftNumPopup;
    /**
     * Screen width is used to center the count popup over giftNumText; screen height is used to
     * lift the popup above it.
     */
    public Point popupPosition;     // 屏幕尺寸，用于定位礼物数量弹窗
    public CheckBox shieldGiftCheck;
    public Gift selectedGift;
    /**
     * Index of the selected tab: 0 chat, 1 outline, 2 ranking. stop() reads it to decide whether
     * the chat tab needs a badge.
     */
    public int currentTab;

    /**
     * Decides what the input bar's send does: "chat" sends a text message, "question" submits an
     * issue, "gift" parses a gift count. pause(), release() and showCustomGiftInput() switch it.
     */
    public String inputMode = "chat";

    // 表情
    public View expressionLayout;
    public RecyclerView expressionList;
    public ChatExpressionAdapter expressionAdapter;

    // 聊天
    public ChatInputBar chatInputBar;
    public LiveChatFrag chatFragment;
    /**
     * Last network type seen by netListener. It stays null until the first change callback.
     */
    public NetType netType;
    /**
     * Replay chat records for the current danmu window, built page by page in loadChatRecords and
     * cleared whenever page 1 arrives.
     */
    public List<ChatMessage> chatMessages = new ArrayList<>();

    public String classId;           // 大课id
    public String subClassId;       // 小课id
    /**
     * Copied to the static AliyunLiveVideoView.isLive in readIntentExtras, so the view class and
     * this activity agree on the mode.
     */
    public boolean isLive;           // 直播 or 回放
    /**
     * Defaults to true when the extra is absent, as with startLiveActivity, so the login gate in
     * onCreate is skipped for such launches.
     */
    public boolean isFree; // 是否为免费课程
    public boolean isWebToApp; // 是否为web跳转app的登录逻辑

    public String parentTitle;         // 大课标题
    public String subTitle;            // 小课标题

    /**
     * -1 means no keepAlive response has arrived yet. The first response stores its count, and
     * later responses are compared with it.
     */
    public int issuesCount = -1;       // 答疑条数
    /**
     * Together with lastMessageTime, blocks resending the same chat text within 5 seconds. Only
     * messages sent in chat mode update these two fields.
     */
    public String lastMessageText;     // 上一条消息内容（不重复发送相同消息）
    /**
     * Null until loadLiveInfo succeeds. Gift sending, gift statistics, the ranking tab and online
     * counts all pass it to the server.
     */
    public String roomId;                  // 房间号
    /**
     * -1 means unknown. loadLiveInfo then fills it from the server's deadline_at. Offline
     * downloads copy it into the saved record.
     */
    public long deadlineAt = -1L;            // 结束时间
    public Subscription countdownSubscription;
    public int likeNum = 0;
    public int drumNum = 0;

    public int chatPage = 1;     // 当前聊天页码
    public int chatTotalPages;   // 聊天总页数
    /**
     * Makes sure a live stream is restarted at most once from keepAlive's status check.
     */
    public boolean replayed;             // 是否已经重播

    /**
     * Time of the last gift request, in epoch milliseconds. sendGift ignores taps within 1000 ms
     * of it. 0 means nothing has been sent yet.
     */
    public long lastSendTime = 0L;          // 上次发送礼物时间
    public long lastMessageTime;           // 上次发送消息时间

    public List<Gift> giftList;
    /**
     * {begin_at, end_at} in epoch seconds from the enter-class response. It is null until then.
     * getPosition and keepAlive index it directly in live mode.
     */
    public long[] liveTime;

    public List<Award> awards;
    public Subscription awardSubscription;
    /**
     * Index of the next award toast. startAwardPolling resets it to 0 for each new award list.
     */
    public int awardIndex;

    // 回放上次观看进度(百分比)
    public float seekPercent = 0.0F;
    public ZXProgressDialog progressDialog;
    /**
     * Stays "" when no user is logged in at onCreate.
     */
    public String userId = "";

    public LiveApi liveApi = ApiClient.getDefault().create(LiveApi.class);
    public GiftPayApi giftApi = ApiClient.getDefault().create(GiftPayApi.class);
    public UserApi userApi = ApiClient.getDefault().create(UserApi.class);
    public NetworkChangeReceiver networkReceiver;

    /**
     * Guards the one-time duration report sent when the replay first reports state 2.
     */
    public boolean isVideoPrepared;

    public LiveGiftDialog giftDialog;
    public LiveContributionFragment contributionFragment;
    /**
     * The last successful replay response. startOfflineCache needs it to decide between an
     * encrypted download and a URL download.
     */
    public LiveReplyResponse liveReply;

    public LiveQuestionModel liveQuestionModel;
    public LiveQuestionCard questionController;
    public LivePlayAdControl bottomController;
    public DanmuController danmuController;
    /**
     * Drives danmu loading for replays. It calls setWindow with a time range, and the activity
     * loads chat records for that range.
     */
    public DanmuSyncer playbackProgress = new DanmuSyncer();   // 回放进度回调
    /**
     * True while heartbeats to the statistics host are paused. keepAlive recomputes it each tick
     * from the playing state.
     */
    public boolean keepAliveSkipped;   // 是否已暂停keepAlive
    public GiftAnimationQueue chatGiftHelper;
    public LiveScoreDialog scoreDialog;
    public LiveIncentiveDialog incentiveDialog;
    /**
     * Set only after a successful enter-class response. startCountdownTimer refuses to start
     * without it, because keepAlive reads liveTime and roomId.
     */
    public boolean classLoaded;

    public RechargeProtonDialog rechargeDialog;
    /**
     * Play authorization for encrypted replays. It is needed to build the encrypted download
     * record.
     */
    public VideoPlayAuthResponse videoPlayAuth;

    /**
     * Warns once on each switch from Wi-Fi or no network to mobile data. The very first callback,
     * with netType still null, only records the type.
     */
    public NetChangeListener netListener = new NetChangeListener() {
        @Override
        public void onNetChanged(NetType type) {
            Logger2.logInfo("dev", type.getName() + "  " + type.getIndex());
            if (netType != null && (netType == NetType.NET_TYPE_WIFI || netType == NetType.NET_TYPE_NO) && type == NetType.NET_TYPE_MOBILE) {
                App.getInstance().toast("WIFI已断开，切换至移动网络");
            }
            netType = type;
        }
    };

    /**
     * Starts the activity without the isFree and isWebToApp extras, so readIntentExtras falls back
     * to isFree true and isWebToApp false.
     */
    public static void startLiveActivity(Context context, String classId, String subClassId, long deadlineAt, boolean isLive) {
        Intent intent = new Intent(context, LivePlayPadActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("deadline_at", deadlineAt);
        intent.putExtra("islive", isLive);
        context.startActivity(intent);
    }

    /**
     * Same as startLiveActivity but passes all six extras, which enables the web-to-app login
     * check in onCreate.
     */
    public static void startLiveActivityFull(Context context, String classId, String subClassId, long deadlineAt,
                                             boolean isLive, boolean isFree, boolean isWebToApp) {
        Intent intent = new Intent(context, LivePlayPadActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("deadline_at", deadlineAt);
        intent.putExtra("islive", isLive);
        intent.putExtra("isFree", isFree);
        intent.putExtra("isWebToApp", isWebToApp);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as startLiveActivityFull without starting it, so the caller chooses
     * how to launch it.
     */
    public static Intent buildLiveIntent(Context context, String classId, String subClassId, long deadlineAt,
                                         boolean isLive, boolean isFree, boolean isWebToApp) {
        Intent intent = new Intent(context, LivePlayPadActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("deadline_at", deadlineAt);
        intent.putExtra("islive", isLive);
        intent.putExtra("isFree", isFree);
        intent.putExtra("isWebToApp", isWebToApp);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        UserInfo info = App.getInstance().getUserInfo();
        if (info != null) {
            userId = info.getUser_id();
        }
        App.getInstance().setLivePageActive(true);
        setContentView(R.layout.activity_live_play_pad);
        // Calls finish() when classId is missing, but onCreate still continues with null ids.
        readIntentExtras();
        initViews();

        //web2app 如不是限免课 需要判断登录逻辑
        if (isWebToApp && !isFree && !App.getInstance().isLogin()) {
            // The early return skips loadLiveInfo and receiver registration. The REQUEST_LOGIN
            // branch of onActivityResult performs both after login.
            App.getInstance().toast("请登录后再观看付费课程");
            NewLoginActivity.launchForResult(this, "only_login", REQUEST_LOGIN);
            return;
        }

        // isWebToApp doubles as fromWeb, which lets a not-purchased result send the user to the
        // order page.
        loadLiveInfo(classId, subClassId, isWebToApp);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        this.registerReceiver(networkReceiver, intentFilter);
        App.getInstance().addNetChangeListener(netListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 ||
                requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // PayResultHandler reduces the raw result to a string. "invalid" ends handling, and so
            // does a recharge dialog that was never created.
            String result = PayResultHandler.parseResult(requestCode, resultCode, data);
            if ("invalid".equals(result)) return;
            if (rechargeDialog == null) return;
            // A success dialog appears straight away only for request code 101 with RESULT_OK.
            // Pingpp results are confirmed by polling the order below.
            if (result.equals("success") && requestCode == 101 && resultCode == RESULT_OK) {
                rechargeDialog.showPaySuccessDialog(activity);
            }
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                if (resultCode == RESULT_OK) {
                    progressDialog.show();
                    // pendingTag holds the order number stored in onPayRequest. Without it there
                    // is no order to poll, and the progress dialog stays up.
                    if (!TextUtils.isEmpty(rechargeDialog.pendingTag)) {
                        PaidOrderStore.getInstance().waitForPayment(this, rechargeDialog.pendingTag, new PaidOrderStore.OrderCallback() {
                            @Override
                            public void onNotPaid(String orderNo) {
                                progressDialog.hide();
                                // 订单已过期
                                if (System.currentTimeMillis() / 1000 > rechargeDialog.pendingTimestamp) {
                                    rechargeDialog.showPayTimeoutDialog(activity);
                                } else {
                                    rechargeDialog.showPayFailedDialog(activity);
                                }
                                rechargeDialog.closeDialog();
                            }

                            @Override
                            public void onPaid(String orderNo) {
                                progressDialog.hide();
                                rechargeDialog.showPaySuccessDialog(activity);
                            }

                            @Override
                            public void error(Throwable e) {
                                e.printStackTrace();
                                progressDialog.hide();
                                rechargeDialog.closeDialog();
                                App.getInstance().toast(getString(R.string.payment_fail));
                            }
                        });
                    }
                }
            }
        } else if (requestCode == REQUEST_LOGIN) {
            // 登录页返回
            loadLiveInfo(classId, subClassId, true);
            // Repeats the receiver and listener registration that onCreate skipped when it
            // returned early for login.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkChangeReceiver();
            this.registerReceiver(networkReceiver, intentFilter);
            App.getInstance().addNetChangeListener(netListener);
        } else {
            // Lets the share SDK finish its callback, which reaches onSuccess or onFailure below.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the close icon and a tap on the panel's own background close it. Tapping the
            // expression overlay background closes the overlay.
            case R.id.iv_close:
            case R.id.layout_gift:
                hideGiftPanel();
                break;
            case R.id.layout_expression:
                expressionLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_gift_send: //开始赠送
                // The selected gift comes from the gift dialog, and the count is the current
                // giftNumText text. Nothing happens if no gift is selected.
                selectedGift = giftDialog.getSelectedGift();
                if (selectedGift != null) {
                    sendGift(roomId, selectedGift.getCode(), "" + giftNumText.getText(), selectedGift.getName(), selectedGift.getPrice());
                }
                break;
            case R.id.tv_gift_num:  // 礼物数量选择
                if (giftNumPopup.isShowing()) {
                    giftNumPopup.dismiss();
                } else {
                    // With Gravity.BOTTOM, the x offset is measured from the screen center. Button
                    // center minus screen center centers the popup on the button: a button at 1500
                    // with width 100 on a 2048-wide screen gives 1500 − 1024 + 50 = 526. y =
                    // screen height − button top − 20 puts the popup's bottom 20 px above the
                    // button.
                    setGiftPanelArrow(true);
                    int[] location = new int[2];
                    giftNumText.getLocationOnScreen(location);
                    int x_start = location[0];
                    int width = giftNumText.getWidth();
                    giftNumPopup.showAtLocation(giftNumText, Gravity.BOTTOM,
                            x_start - popupPosition.x / 2 + width / 2, popupPosition.y - location[1] - 20);
                }
                break;
            case R.id.ll_live_score:    // 评分
                showScoreDialog(subClassId, "");
                break;
            case R.id.ll_live_download:
                // Downloading needs storage permission first. startOfflineCache runs only after a
                // full grant.
                requestStoragePermission();
                break;
            case R.id.tv_recharge:  // 充值质子
                if (rechargeDialog != null) {
                    // Refreshes the gift switches before recharging. If the proton switch is off,
                    // a disabled notice replaces the recharge dialog.
                    getNameForRoom(roomId).subscribe(new ZXSubscriber<GiftOpenResponse>() {
                        @Override
                        public void onNext(GiftOpenResponse giftOpenResponse) {
                            // GiftFlags.enabled mirrors the global switch, muted the room switch,
                            // and running the proton switch. sendGift and refreshGiftSwitch read
                            // these flags.
                            GiftFlags.enabled = giftOpenResponse.getData().isGlobal_switch();
                            GiftFlags.muted = giftOpenResponse.getData().isRoom_switch();
                            GiftFlags.running = giftOpenResponse.getData().isProton_switch();

                            refreshGiftSwitch();
                            if (!GiftFlags.running) {
                                RechargeProtonDialog.showRechargeDisabledDialog(activity);
                                return;
                            }
                            rechargeDialog.show(getSupportFragmentManager(), "recharge_proton_dialog");
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
                }
                break;
            case R.id.tv_get_proton:  // 如何获取
                showGetProtonDialog();
                break;
            default:
                break;
        }
    }

    /**
     * PermissionX flow for write storage. Both the rationale and the go-to-settings steps use a
     * PermissionRationaleDialog with a cancel button that only dismisses it. A denial does nothing
     * further.
     */
    private void requestStoragePermission() {
        PermissionX.init(this).permissions("android.permission.WRITE_EXTERNAL_STORAGE")
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> permissions) {
                        PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", permissions);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("好的").
                                setNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        // The storage-specific text is set only when the permission list is
                        // non-empty.
                        if (permissions.size() != 0) {
                            dialog.setContent(getString(R.string.permission_storage_video));
                        }
                        // Passing the dialog to the scope lets PermissionX react to its positive
                        // button.
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> permissions) {
                        PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", permissions);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("设置").
                                setNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        if (permissions.size() != 0) {
                            dialog.setContent(getString(R.string.permission_storage_video));
                        }
                        scope.showForwardToSettingsDialog(dialog);
                    }
                }).request(new RequestCallback() {
            @Override
            public void onResult(boolean isFullGranted, List<String> permissionsGranted,
                                 List<String> permissionsDenied) {
                if (isFullGranted) {
                    startOfflineCache();
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * If the video view reports that it handled the back press, the activity stays open. Otherwise
     * it finishes.
     */
    public void handleBack() {
        if (videoView != null) {
            if (videoView.backpress()) return;
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.logInfo(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.logInfo(TAG, "onResume");
        if (videoView != null) {
            if (isLive) {
                videoView.play();
            } else {
                videoView.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isLive) {
            if (videoView != null && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                VideoProgress videoProgress = new VideoProgress();
                videoProgress.setC_id(subClassId);
                videoProgress.setType("liveback");
                videoProgress.setProgress(1.0f * currentPosition / videoView.getDuration() * 100);
                VideoProgress videoProgress1 =
                        DataSupport.where("c_id = ? and type = ?", subClassId, "liveback")
                                .findFirst(VideoProgress.class);
                if (videoProgress1 == null) {
                    videoProgress.save();
                } else {
                    videoProgress.updateAll("c_id = ? and type = ?", subClassId, "liveback");
                }
            }
        }
        if (videoView != null) {
            videoView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
            if (bottomController != null) bottomController.release();
            if (chatGiftHelper != null) chatGiftHelper.clearAll();
            //清空base64图片
            DataSupport.deleteAll(Base64Image.class, "id > -1");
            App.getInstance().removeNetChangeListener(netListener);
            if (networkReceiver != null)
                unregisterReceiver(networkReceiver);
            if (playbackProgress != null) playbackProgress.stopSyncing();
            if (videoView != null) videoView.release();
            if (incentiveDialog != null && incentiveDialog.isShowing()) {
                incentiveDialog.dismiss();
            }
            // Resets the flags set in onCreate so other screens no longer see a live page as
            // active.
            App.getInstance().setLivePageActive(false);
            App.getInstance().setLiveMode(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startOfflineCache() {
        //保存视频至离线缓存
        // 直播未结束时不允许下载
        if (isLive) {
            App.getInstance().showToast("课程直播尚未结束", Toast.LENGTH_SHORT);
            return;
        }
        // Download is offered only when there is a video to fetch: an encrypted replay needs a
        // video_id, and a plain replay needs at least one URL.
        if (this.liveReply == null ||
                (liveReply.video_encryption == 1 && TextUtils.isEmpty(liveReply.video_id)) ||
                (liveReply.video_encryption == 0 && (liveReply.urls == null || liveReply.urls.size() == 0))) {
            App.getInstance().showToast("课程视频暂未上传，请稍后再试", Toast.LENGTH_SHORT);
            return;
        }

        // Any existing offline record for this sub-class opens the offline list at tab 1 instead
        // of starting a second download.
        List<OfflieVideoBean> videoBeans = DataSupport.where("c_id = ?", subClassId).find(OfflieVideoBean.class);
        if (!videoBeans.isEmpty()) {
            NewOfflineVideosAty.launchAtTab(activity, 1);
            return;
        }

        // The encrypted path offers three fixed labels. The picked position maps 0 to "FD", 1 to
        // "LD" and any other value to "SD". The saved record carries the play auth instead of a
        // URL.
        if (this.liveReply.video_encryption == 1 && videoPlayAuth != null) {
            VideoCacheDialog dialog = new VideoCacheDialog();
            List<String> items = new ArrayList<>();
            items.add("流畅");
            items.add("标清");
            items.add("高清");
            dialog.setItems(items);
            dialog.setListener(new OnTitleClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Storage type 1 picks the second resource directory when one exists.
                    // Otherwise the first one is used.
                    int storageType = SpUtil.getInt(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
                    String localPath = FileUtil.getResourceDirs(activity)[0];
                    if (storageType == 1 && FileUtil.getResourceDirs(activity).length > 1) {
                        localPath = FileUtil.getResourceDirs(activity)[1];
                    }

                    OfflieVideoBean bean = new OfflieVideoBean();
                    // subClassId and classId must be numeric strings here, because Integer.valueOf
                    // throws on anything else.
                    bean.setC_id(Integer.valueOf(subClassId));
                    bean.setParent_id(Integer.valueOf(classId));
                    bean.setVid(liveReply.video_id);
                    bean.setIs_encrypt(1);
                    bean.setName(subTitle);
                    bean.setParent_name(parentTitle);
                    bean.setType("liveback");
                    bean.setDeadline_at(deadlineAt);
                    bean.setStorage(storageType);
                    bean.setQuality(position == 0 ? "FD" : position == 1 ? "LD" : "SD");
                    bean.setPlay_auth(videoPlayAuth.play_auth);
                    // saveIfNotExist keys on c_id, so a second pick for the same sub-class does
                    // not create another row.
                    bean.saveIfNotExist("c_id = ?", subClassId);
                    ZXDownloadService.startVideoDownload(activity, bean);
                    App.getInstance().toast("视频正在缓存中...");
                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager());
        } else {
            // The plain path lists only qualities below 40. Because loadLiveReply sorts videoUrls
            // by ascending definition, a 40 entry can only be last, so list position n still
            // indexes videoUrls[n].
            VideoCacheDialog dialog = new VideoCacheDialog();
            List<String> items = new ArrayList<>();
            for (VideoUrl url : videoUrls) {
                if (url.getDefinition() < 40) {
                    items.add(url.getName());
                }
            }
            dialog.setItems(items);
            dialog.setListener(new OnTitleClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String url2download = videoUrls.get(position).getUrl();
                    int storageType = SpUtil.getInt(activity, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
                    // The file name is the subtitle plus the id in brackets. Subtitle "Lesson*3"
                    // with id 42 gives "Lesson3[42].mp4_encrypt" once every '*' is stripped from
                    // the whole path.
                    String fileName = subTitle + "[" + subClassId + "].mp4_encrypt";
                    String localPath = FileUtil.getResourceDirs(activity)[0] + "/" + fileName;
                    if (storageType == 1 && FileUtil.getResourceDirs(activity).length > 1) {
                        localPath = FileUtil.getResourceDirs(activity)[1] + "/" + fileName;
                    }
                    localPath = localPath.replace("*", "");

                    OfflieVideoBean bean = new OfflieVideoBean(Integer.valueOf(subClassId), Integer.valueOf(classId),
                            subTitle, parentTitle, url2download, localPath, "liveback");
                    bean.setDeadline_at(deadlineAt);
                    bean.setStorage(storageType);
                    // The task id is derived from the URL and file path, so the download service
                    // can identify this task.
                    bean.setTask_id(TaskManager.getInstance().generateId(bean.getUrl(), bean.getFile_path()));
                    // 写入数据库，以"c_id"唯一标记
                    bean.saveIfNotExist("c_id = ?", subClassId);
                    ZXDownloadService.startDownload(activity, new OfflineVideoTask(bean));
                    App.getInstance().toast("视频正在缓存中...");

                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Without a classId extra, the activity finishes but the fields stay null. The defaults used
     * are deadline -1, islive false, isFree true and isWebToApp false.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("classId")) {
            classId = getIntent().getStringExtra("classId");
            subClassId = getIntent().getStringExtra("subClassId");
            deadlineAt = getIntent().getLongExtra("deadline_at", -1L);
            isLive = getIntent().getBooleanExtra("islive", false);
            isFree = getIntent().getBooleanExtra("isFree", true);
            isWebToApp = getIntent().getBooleanExtra("isWebToApp", false);
            AliyunLiveVideoView.isLive = isLive;
        } else {
            finish();
        }
    }

    /**
     * Wires the video view's callbacks, then builds the gift animation queue, question card and ad
     * control on the video and tab containers. The question card must be built first, because the
     * ad control receives it.
     */
    private void setupVideoView() {
        Point point = ScreenUtil2.getScreenSize(this);
        screenWidth = point.x;
        screenHeight = point.y;
        videoView = (AliyunLiveVideoView) findViewById(R.id.video_view);
        // Width and height are read in a posted runnable, because they are 0 before the first
        // layout. These measured values are later used to leave fullscreen.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoWidth = videoView.getWidth();
                videoHeight = videoView.getHeight();
                videoView.updateGestureWidthHeight(videoWidth, videoHeight);
            }
        });
        // Entering fullscreen sizes the video to the long and short screen sides: a 1536×2048
        // screen gives 2048 wide by 1536 high. It also hides the title, chat, footer and counters,
        // switches the cards to their fullscreen forms and pauses gift animations. Leaving
        // fullscreen restores the measured size with a 13 dp left margin.
        videoView.setOnPadFullscreen(new LiveMediaController.onPadFullscreen() {
            @Override
            public void onPadFullscreen(boolean fullScreen) {
                isFullScreen = fullScreen;
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                if (fullScreen) {
                    params.height = Math.min(screenWidth, screenHeight);
                    params.width = Math.max(screenWidth, screenHeight);
                    params.setMargins(0, 0, 0, 0);
                    videoView.setLayoutParams(params);
                    videoView.updateGestureWidthHeight(Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
                    videoView.landHandle();
                    titleBar.setVisibility(View.GONE);
                    chatLayout.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);
                    numLayout.setVisibility(View.GONE);
                    bottomController.showOnPad();
                    questionController.showPartial();
                    chatGiftHelper.pause();
                } else {
                    params.height = videoHeight;
                    params.width = videoWidth;
                    params.setMargins(DensityUtils.dp2px(13.0F), 0, 0, 0);
                    videoView.setLayoutParams(params);
                    videoView.updateGestureWidthHeight(videoWidth, videoHeight);
                    videoView.portHandle();
                    titleBar.setVisibility(View.VISIBLE);
                    chatLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    numLayout.setVisibility(View.VISIBLE);
                    bottomController.showOnPhone();
                    questionController.showFull();
                    chatGiftHelper.attachToContainer();
                }
            }
        });
        // The comment button switches the input bar to chat mode through pause(). The ask button
        // switches it to question mode through release(). These reuse the ChatListener methods
        // defined below.
        videoView.setOnSpecialViewClickListener(new AliyunLiveVideoView.OnSpecialViewClickListener() {
            @Override
            public void onMoreClickListener(View view) {
            }

            @Override
            public void onCommentClickListener(View view) {
                pause();
            }

            @Override
            public void onAskClickListener(View view) {
                release();
            }

            @Override
            public void onShareClickListener(View view) {
                // Builds the same share text and link as shareLive, so sharing from the player and
                // from the title bar behave alike.
                String content = String.format("同搞%1$s，同看直播~质心直播课「%2$s」进行中",
                        SpUtil.getString(activity, PrefKeys.KEY_LEADER_CHECK), subTitle);

                ShareParams params = new ShareParams();
                params.title = content;
                params.description = content;
                params.url = App.getInstance().getWebBaseUrl() + "#live/" + classId + "/" + subClassId;
                params.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
                ShareHelper.share(LivePlayPadActivity.this, LivePlayPadActivity.this, new ShareExecutor(params));
            }

            @Override
            public void onGradeClickListener(View view) {
                showScoreDialog(subClassId, subTitle);
            }
        });

        // Live danmu loads in live mode. Replays also start playbackProgress, which reports time
        // windows. Each window restarts chat paging at page 1 and loads the records between
        // loadFrom and loadUntil.
        videoView.setOnDanmuControlInitListener(new AliyunLiveVideoView.OnDanmuControlInitListener() {
            @Override
            public void onInit(DanmuController controller) {
                danmuController = controller;
                if (isLive) {
                    danmuController.loadDanmu(null, true, true);
                } else {
                    danmuController.loadDanmu(null, false, false);
                    playbackProgress.startSyncing();
                    danmuController.setSeekListener(playbackProgress);
                    playbackProgress.setTarget(new DanmuSyncer.SyncTarget() {
                        @Override
                        public void setWindow(long loadFrom, long loadUntil) {
                            chatPage = 1;
                            chatTotalPages = 0;
                            loadChatRecords(subClassId, chatPage, loadFrom, loadUntil);
                        }

                        @Override
                        public long getPosition() {
                            return videoView.getCurrentPosition();
                        }
                    });
                }
            }
        });
        videoView.setPlayCallback(new AliyunLiveVideoView.OnPlayCallback() {
            @Override
            public void callback(int state) {
                // Reports the replay's total duration once, in seconds as a float string: 360000
                // ms becomes "360.0". The report goes to the statistics host, and its errors are
                // ignored.
                if (state == 2 && !isVideoPrepared && !isLive) {
                    isVideoPrepared = true;
                    Logger2.logInfo(TAG, String.format("video playback prepared --->  classId = %s, subClassId = %s, duration = %d",
                            classId, subClassId, videoView.getDuration()));
                    float totalDuration = videoView.getDuration() * 1.0f / 1000;
                    ApiClient.withBaseUrl(ServerConfig.getStatisticsHost()).create(CourseLiveApi.class)
                            .reportPlaybackDuration(classId, subClassId, String.valueOf(totalDuration))
                            .compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<ApiResponse>() {
                        @Override
                        public void onNext(ApiResponse response) {
                            super.onNext(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
                }
            }
        });

        videoContainer = (FrameLayout) findViewById(R.id.fl_video_container);
        tabContainer = (FrameLayout) findViewById(R.id.fl_tab_container);
        // The ViewModel is scoped to this activity. The observers below tie its question,
        // statistic and submit-result data to the question card.
        liveQuestionModel = ViewModelProviders.of(this).get(LiveQuestionModel.class);
        chatGiftHelper = new GiftAnimationQueue(this, videoContainer, tabContainer);
        questionController = new LiveQuestionCard(this, "pad", isLive, videoContainer, tabContainer, liveQuestionModel, this);
        bottomController = new LivePlayAdControl(this, "pad", isLive, parentTitle, subTitle, videoContainer, tabContainer,
                subClassId, questionController);

        // Question pushes and statistic updates only arrive during live lessons, through
        // dispatchPushMessage. Each new question hides the ad cards and then requests that
        // question's stats.
        if (isLive) {
            liveQuestionModel.getQuestionData().observe(this, new Observer<LiveQuestion>() {
                @Override
                public void onChanged(@Nullable LiveQuestion question) {
                    bottomController.hideAll();
                    questionController.showQuestion(question, false);
                    if (question != null) {
                        liveQuestionModel.loadQuestionStats(question.id);
                    }
                }
            });
            liveQuestionModel.getMessageData().observe(this, new Observer<MessageType23Data>() {
                @Override
                public void onChanged(@Nullable MessageType23Data data) {
                    questionController.hideResult();
                    questionController.hideQuestionCard();
                    questionController.showFlowStatistic(data);
                }
            });
        }
        // Submit results are observed in both modes, so an answer always ends with the result
        // card.
        liveQuestionModel.getSubmitResult().observe(this, new Observer<LiveSubmitQuestionResponse.Data>() {
            @Override
            public void onChanged(@Nullable LiveSubmitQuestionResponse.Data data) {
                questionController.showResult(data);
            }
        });

        // Replays fetch their pushed card list here. Live cards arrive one by one through
        // onMessageEvent instead.
        if (!isLive) {
            enterLiveClass(classId, subClassId);
        }
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setBackground(activity.getResources().getColor(R.color.textColorTitle));
        titleBar.setLeftIcon(R.drawable.btn_return_live);
        titleBar.setRightIcon(R.drawable.icon_live_pad_share);
        titleBar.setTitleColor(activity.getResources().getColor(R.color.white));
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
                shareLive();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager_chat);
        magicIndicator = (MagicIndicator) findViewById(R.id.tab_chat);

        numLayout = (ConstraintLayout) findViewById(R.id.cl_num);
        chatLayout = (LinearLayout) findViewById(R.id.ll_chat);
        footerLayout = (LinearLayout) findViewById(R.id.ll_footer);

        // The fragments are created before roomId is known, so contributionFragment gets null
        // here. It receives the real id through loadRanking when tab 2 is selected, and the chat
        // fragment gets it through setRoomInfo.
        chatFragment = LiveChatFrag.newInstance(classId, subClassId, isLive ? 1 : 2, "pad");
        contributionFragment = LiveContributionFragment.newInstance(roomId, userId, isLive, "pad");
        LiveOutlineFragment outlineFragment = LiveOutlineFragment.newInstance(subClassId, "pad");
        fragments = new ArrayList<>();
        fragments.add(chatFragment);
        fragments.add(outlineFragment);
        fragments.add(contributionFragment);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        List<String> titles = new ArrayList<>();
        titles.add("聊天");
        titles.add("大纲");
        titles.add("贡献榜");
        adapter.setFragments(fragments);
        // A limit of 2 keeps all three pages alive, so the chat fragment keeps its state while
        // other tabs are shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        ViewPagerTabUtil.INSTANCE.bind(activity, magicIndicator, titles, viewPager,
                R.color.white, R.color.text_white_a40, R.color.themeColor);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a tab clears its badge. The shield-gift checkbox shows only on the
                // chat tab, and the ranking reloads each time tab 2 opens.
                currentTab = position;
                hideTabBadge(position);

                if (position == 0) {
                    shieldGiftCheck.setVisibility(View.VISIBLE);
                } else {
                    shieldGiftCheck.setVisibility(View.GONE);
                }
                if (position == 2) {
                    contributionFragment.loadRanking(roomId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        likeNumText = (TextView) findViewById(R.id.tv_like_num);
        focusNumText = (TextView) findViewById(R.id.tv_focus_num);
        onlineNumText = (TextView) findViewById(R.id.tv_online_num);
        //评分按钮
        scoreLayout = (LinearLayout) findViewById(R.id.ll_live_score);
        downloadLayout = (LinearLayout) findViewById(R.id.ll_live_download);
        // Replays are the only mode that can be downloaded.
        if (isLive) {
            downloadLayout.setVisibility(View.GONE);
        }
        scoreLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        // 聊天
        chatInputBar = new ChatInputBar(findViewById(R.id.layout_input), this.activity);
        // Rules for every send: empty text is ignored, 140 or more characters are rejected (139
        // passes), and the same text within 5000 ms of the last chat message is rejected. The bar
        // is then hidden and the text is routed by inputMode.
        chatInputBar.setSendListener(new ChatInputBar.OnSendListener() {
            @Override
            public void send(String message) {
                if (TextUtils.isEmpty(message)) return;
                if (message.length() >= 140) {
                    App.getInstance().showToast("每次发言字数不能超过 140 字，请减少发言字数", Toast.LENGTH_SHORT);
                    return;
                }
                if (lastMessageText != null) {
                    if (lastMessageText.equals(message)) {
                        // 5秒内不允许发送相同的内容
                        if (System.currentTimeMillis() - lastMessageTime <= 5 * 1000) {
                            App.getInstance().showToast("请勿发送重复消息", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }
                chatInputBar.hide();
                if (inputMode.equals("question")) {
                    submitQuestion(message);
                } else if (inputMode.equals("gift")) {
                    // Gift mode treats the text as a count. "abc" parses to 0 and, like "0" or
                    // "-3", is rejected. "25" becomes the count and the gift panel reopens.
                    int giftCount;
                    try {
                        giftCount = Integer.parseInt(message);
                    } catch (NumberFormatException e) {
                        giftCount = 0;
                    }
                    if (giftCount > 0) {
                        giftNumText.setText(message + "");
                        giftPanel.setVisibility(View.VISIBLE);
                    } else {
                        App.getInstance().showToast("请输入大于0的整数", Toast.LENGTH_SHORT);
                    }
                } else {
                    lastMessageText = message;
                    lastMessageTime = System.currentTimeMillis();
                    chatFragment.sendTextMessage(message, 0);
                }
            }
        });

        expressionLayout = findViewById(R.id.layout_expression);
        expressionLayout.setOnClickListener(this);
        expressionList = (RecyclerView) findViewById(R.id.rv_expression);

        // 表情
        expressionList.setLayoutManager(new GridLayoutManager(this.activity, 4));
        expressionList.setBackground(activity.getResources().getDrawable(R.color.colorBlack));
        expressionAdapter = new ChatExpressionAdapter(this, "pad");
        expressionList.setAdapter(expressionAdapter);
        expressionAdapter.setOnItemClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Expression.ExpressionBean bean = expressionAdapter.getItem(position);
                if (bean != null) {
                    chatFragment.sendExpression(bean.getKey());
                    expressionLayout.setVisibility(View.GONE);
                }
            }
        });

        // 礼物
        giftPanel = findViewById(R.id.layout_gift);
        giftPanel.setOnClickListener(this);
        giftViewPager = (RelativeLayout) findViewById(R.id.gift_viewpager);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        giftSendButton = (TextView) giftPanel.findViewById(R.id.tv_gift_send);
        giftNumText = (TextView) giftPanel.findViewById(R.id.tv_gift_num);
        protonText = (TextView) giftPanel.findViewById(R.id.tv_zhizi);

        closeButton.setOnClickListener(this);
        giftNumText.setOnClickListener(this);
        giftSendButton.setOnClickListener(this);
        giftPanel.findViewById(R.id.tv_recharge).setOnClickListener(this);
        giftPanel.findViewById(R.id.tv_get_proton).setOnClickListener(this);

        progressDialog = new ZXProgressDialog(this.activity);
        giftList = new ArrayList<>();

        // The gift dialog draws the gift pages into giftViewPager and writes counts into
        // giftNumText.
        giftDialog = new LiveGiftDialog(this.activity, giftViewPager, giftNumText, "pad");

        // 选择礼物数量弹窗
        View giftNumView = View.inflate(this.activity, R.layout.sprinner_gift_number_pad, null);
        // An empty ColorDrawable background together with outside-touchable makes taps outside
        // dismiss the popup. Dismissing flips the arrow back through setGiftPanelArrow(false).
        giftNumPopup = new PopupWindow(this.activity);
        giftNumPopup.setBackgroundDrawable(new ColorDrawable());
        giftNumPopup.setOutsideTouchable(true);
        giftNumPopup.setContentView(giftNumView);
        giftNumPopup.setFocusable(true);
        giftNumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setGiftPanelArrow(false);
            }
        });

        // Preset buttons copy their own label into giftNumText, so those labels must be plain
        // digits for sendGift to parse. The "自定义" label opens numeric input instead.
        View.OnClickListener numberClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                if (tv.getText().equals("自定义")) {
                    //用户自己输入礼物数量
                    showCustomGiftInput();
                } else {
                    giftNumText.setText(tv.getText());
                }
                giftNumPopup.dismiss();
            }
        };

        giftNumView.findViewById(R.id.tv_manual).setOnClickListener(numberClick);
        giftNumView.findViewById(R.id.tv_gift100).setOnClickListener(numberClick);
        giftNumView.findViewById(R.id.tv_gift50).setOnClickListener(numberClick);
        giftNumView.findViewById(R.id.tv_gift10).setOnClickListener(numberClick);
        giftNumView.findViewById(R.id.tv_gift5).setOnClickListener(numberClick);

        popupPosition = ScreenUtil2.getScreenSize(this.activity);

        shieldGiftCheck = (CheckBox) findViewById(R.id.shield_gift);
        // The shield checkbox is only for live lessons. refreshGiftSwitch can show it again only
        // while isLive.
        if (!isLive) {
            shieldGiftCheck.setVisibility(View.GONE);
        }

        // Runs last, because the fullscreen callback and the helper constructors use the title
        // bar, layouts and containers found above.
        setupVideoView();
    }

    /**
     * Each tick does three things: it calls the app's keepAlive endpoint, sends a heartbeat to the
     * statistics host when logged in and not skipped, and refreshes the online count when roomId
     * is known.
     */
    private void keepAlive() {
        // 保持播放页存活时间，课堂热度
        liveApi.keepAlive(classId, subClassId)
                .compose(this.bindLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<KeepAliveResponse>(activity) {
                    @Override
                    public void onNext(KeepAliveResponse keepAliveResponse) {
                        super.onNext(keepAliveResponse);
                        // On code 1 with response status 1, a live stream is restarted once. Code
                        // 20016 shows the signed-in-elsewhere toast and closes the page. Any other
                        // code is only logged.
                        if (keepAliveResponse.getCode() == 1) {
                            if (isLive && keepAliveResponse.status == 1 && !replayed) {
                                videoView.replay();
                                replayed = true;
                            }
                            // The first response sets the baseline. A later different count
                            // refreshes page 1 and badges it, but only when page 1 is a
                            // LiveQAFragment.
                            if (issuesCount == -1) issuesCount = keepAliveResponse.issues_count;
                            if (issuesCount != keepAliveResponse.issues_count &&
                                    fragments.get(1) instanceof LiveQAFragment) {
                                ((LiveQAFragment) fragments.get(1)).refresh();
                                showTabBadge(1);
                            }
                        } else if (keepAliveResponse.getCode() == 20016) {
                            //判断退出直播间
                            App.getInstance().showToast("您的账号已在其他设备或浏览器进入直播间，已退出！", Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            Logger2.logInfo(TAG, "keepalive接口返回 -1");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });

        CourseLiveApi api = ApiClient.withBaseUrl(ServerConfig.getStatisticsHost()).create(CourseLiveApi.class);
        if (App.getInstance().isLogin()) {
            if (isLive) {
                // liveTime is in seconds, so it is scaled to milliseconds: with end_at 5000, the
                // check is currentTimeMillis > 5000000. A stopped stream past that time pauses
                // heartbeats, and playing again resumes them on the next tick.
                if (!videoView.isPlaying() && System.currentTimeMillis() > liveTime[1] * 1000) {
                    // 停止播放 && 超出直播结束时间
                    keepAliveSkipped = true;
                }
                if (videoView.isPlaying()) {
                    keepAliveSkipped = false;
                }
                if (!keepAliveSkipped) {
                    Logger2.logInfo(TAG, String.format("keepalive live --->  classId = %s, subClassId = %s", classId, subClassId));
                    api.keepLive(classId, subClassId, roomId)
                            .compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<ApiResponse>() {
                        @Override
                        public void onNext(ApiResponse response) {
                            super.onNext(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
                }
            } else {
                // Replay heartbeats go only while playing. They carry position and duration in
                // seconds, for example "150.0" of "600.0".
                keepAliveSkipped = !videoView.isPlaying();
                if (!keepAliveSkipped) {
                    Logger2.logInfo(TAG, String.format("keepalive liveback --->  classId = %s, subClassId = %s, currentPosition = %d, duration = %d",
                            classId, subClassId, videoView.getCurrentPosition(), videoView.getDuration()));
                    float currentPosition = videoView.getCurrentPosition() * 1.0f / 1000;
                    float duration = videoView.getDuration() * 1.0f / 1000;

                    api.keepLivePlayback(classId, subClassId, String.valueOf(currentPosition), String.valueOf(duration), roomId)
                            .compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<ApiResponse>() {
                        @Override
                        public void onNext(ApiResponse response) {
                            super.onNext(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
                    // 如果视频播放完毕，则停止向服务端发送keepAlive
                    if (currentPosition > 0 && currentPosition == duration) {
                        keepAliveSkipped = true;
                    }
                }
            }
        }
        // 更新在线人数
        if (!TextUtils.isEmpty(roomId)) {
            // Type 1 asks for the live room's count and type 2 for the replay room's count.
            loadOnlineCount(roomId, isLive ? 1 : 2);
        }
    }

    // 每 60 秒执行一次 keepAlive
    private void startCountdownTimer() {
        // Starts only after the class has loaded and when no timer is running, so repeated calls
        // never stack timers. interval(0, 60) fires immediately, then every 60 seconds.
        if ((countdownSubscription == null || countdownSubscription.isUnsubscribed()) && classLoaded) {
            countdownSubscription =
                    Observable.interval(0, 60, TimeUnit.SECONDS)
                            .compose(this.bindLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Long>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    countdownSubscription.unsubscribe();
                                }

                                @Override
                                public void onNext(Long aLong) {
                                    keepAlive();
                                }
                            });
        }
    }

    // 分享直播
    private void shareLive() {
        // The text fills the stored KEY_LEADER_CHECK value and the subtitle into the template. The
        // link is the web base URL plus "#live/classId/subClassId", so class 12 and sub-class 34
        // give "#live/12/34". A successful share reaches onSuccess, which starts award polling.
        String content = String.format("同搞%1$s，同看直播~质心直播课「%2$s」进行中",
                SpUtil.getString(activity, PrefKeys.KEY_LEADER_CHECK), subTitle);

        ShareParams params = new ShareParams();
        params.title = content;
        params.description = content;
        params.url = App.getInstance().getWebBaseUrl() + "#live/" + classId + "/" + subClassId;
        params.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
        ShareHelper.share(this, this, new ShareExecutor(params));
    }

    // 直播间分享奖励，逐条提示
    private void startAwardPolling() {
        ShareTaskApi api = ApiClient.getDefault().create(ShareTaskApi.class);
        api.getShareLiveAward(subClassId)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AwardResponse>(activity) {
                    @Override
                    public void onNext(AwardResponse awardResponse) {
                        super.onNext(awardResponse);
                        if (awardResponse.getResult() == 1) {
                            if (awardResponse.getAwards().size() > 0) {
                                awards = awardResponse.getAwards();
                                awardIndex = 0;
                                awardSubscription =
                                        Observable.interval(0, 2, TimeUnit.SECONDS)
                                                .compose(LivePlayPadActivity.this.bindLifecycle())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Subscriber<Long>() {
                                                    @Override
                                                    public void onCompleted() {
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        e.printStackTrace();
                                                        awardSubscription.unsubscribe();
                                                    }

                                                    @Override
                                                    public void onNext(Long aLong) {
                                                        if (awardIndex >= awards.size() && !awardSubscription.isUnsubscribed()) {
                                                            awardSubscription.unsubscribe();
                                                            return;
                                                        }
                                                        Award award = awards.get(awardIndex);
                                                        App.getInstance().showToast(award.getDes(), Toast.LENGTH_SHORT);
                                                        awardIndex++;
                                                    }
                                                });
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
     * Shows how to earn protons in a MaterialDialog. The layout's own close icon dismisses it.
     */
    private void showGetProtonDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_get_proton_method, null);
        MaterialDialog dialog = new MaterialDialog.Builder(this).customView(contentView, false).show();
        //关闭按钮
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 回放开始播放后跳转到上次的观看进度
    private void seekToLastProgress() {
        Observable.interval(1, TimeUnit.SECONDS)
                .compose(this.bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (!isLive && videoView != null && videoView.isPlaying()) {
                            if (seekPercent > 0 && seekPercent < 100) {
                                int duration = videoView.getDuration();
                                int currentPosition = (int) (seekPercent * 1.0f / 100.0f * duration);
                                videoView.seekTo(currentPosition);
                            }
                            unsubscribe();
                        }
                    }
                });
    }

    // 获取质子余额
    public void loadUserProton() {
        userApi.getUserInfo()
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        setProtonCount(userInfo.getProton());
                        if (userInfo.getCode() == 1) {
                            //通知我的页面变化
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10014, userInfo));
                        }
                        rechargeDialog = RechargeProtonDialog.newInstance(userInfo.getProton(), "phone");
                        rechargeDialog.setCallback(new RechargeProtonDialog.PaymentCallback() {
                            @Override
                            public void onPayRequest(int price, String payMethod) {
                                // Creates a charge with the price, "v" plus the version name, and
                                // the pay method. On code 1, the charge JSON goes to Pingpp, and
                                // the order number and expiry are kept on the dialog for
                                // onActivityResult. Code -1 and request errors show the disabled
                                // notice.
                                giftApi.createCharge(price, "v" + AppVersionUtil.getVersionName(activity), payMethod)
                                        .compose(LivePlayPadActivity.this.bindLifecycle()).compose(RxSchedulers.applySchedulers())
                                        .subscribe(new ZXSubscriber<ProtonChargeResponse>(activity) {
                                            @Override
                                            public void onNext(ProtonChargeResponse protonChargeResponse) {
                                                if (protonChargeResponse.getCode() == 1) {
                                                    try {
                                                        String charge = protonChargeResponse.getChargeJson();
                                                        Pingpp.createPayment(LivePlayPadActivity.this, charge);
                                                        rechargeDialog.pendingTag = protonChargeResponse.getData().getOrder_no();
                                                        rechargeDialog.pendingTimestamp = protonChargeResponse.getData().getTime_expire();
                                                    } catch (Exception e) {
                                                        rechargeDialog.dismiss();
                                                        e.printStackTrace();
                                                    }
                                                } else if (protonChargeResponse.getCode() == -1) {
                                                    RechargeProtonDialog.showRechargeDisabledDialog(activity);
                                                    rechargeDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                rechargeDialog.dismiss();
                                                RechargeProtonDialog.showRechargeDisabledDialog(activity);
                                            }
                                        });
                            }

                            @Override
                            public void onSuccess() {
                                // After a completed recharge, reloading the balance also builds a
                                // fresh dialog holding the new balance.
                                rechargeDialog.dismiss();
                                loadUserProton();
                            }
                        });
                    }
                });
    }

    /**
     * Emptying the dialog's gifts means the next start() shows them again only after loadGiftList
     * responds.
     */
    public void hideGiftPanel() {
        giftPanel.setVisibility(View.GONE);
        if (giftDialog != null) {
            giftDialog.setGifts(new ArrayList<>());
        }
    }

    public void handleBackPressed() {
        handleBack();
    }

    /**
     * Hides the panel while the number is typed. The send handler reopens it once a valid count is
     * entered.
     */
    public void showCustomGiftInput() {
        giftPanel.setVisibility(View.GONE);
        chatInputBar.showGift("gift");
        chatInputBar.setHint("输入礼物数量...");
        inputMode = "gift";
    }

    @Override
    public void refreshGiftSwitch() {
        // The chat fragment's gift entry is refreshed first, whatever the switches. The shield
        // checkbox is restored and wired only when both the room and global switches are on.
        chatFragment.refreshGiftEntry();
        if (!GiftFlags.muted || !GiftFlags.enabled) return;
        boolean is_sheild = SpUtil.getBoolean(this, PrefKeys.KEY_IS_SHEILD_GIFT, false);
        if (isLive) {
            shieldGiftCheck.setVisibility(View.VISIBLE);
        }
        shieldGiftCheck.setChecked(is_sheild);
        // Each call replaces the previous listener. A toggle saves the preference, filters the
        // chat fragment's messages and records an analytics event with mode, class titles and the
        // new state.
        shieldGiftCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.putBoolean(activity, PrefKeys.KEY_IS_SHEILD_GIFT, isChecked);
                if (chatFragment != null) chatFragment.clearMessages(isChecked);
                HashMap<String, Object> object = new HashMap<>();
                object.put("视频状态", isLive ? "直播" : "回放");
                object.put("所在大课", parentTitle);
                object.put("所在小课", subClassId);
                object.put("点击效果", isChecked ? "选中" : "取消");
                AnalyticsTracker.INSTANCE.trackEvent(activity, "直播间_屏蔽礼物_点击", object);
            }

        });
    }

    @Override
    public long getPosition() {
        // Live position is seconds since begin_at: begin 1000 s and now 1600 s give 600. A replay
        // reports its position in seconds while playing or in player state 4, and 0 otherwise.
        // Live mode needs liveTime to be loaded.
        long currentTime = System.currentTimeMillis() / 1000;
        if (isLive) {
            long[] liveTime = this.liveTime;
            long startTime = liveTime[0];
            long stopTime = liveTime[1];
            return currentTime - startTime;
        } else {
            // 使用回放当前的时间
            if (videoView != null && (videoView.isPlaying() || videoView.getPlayerState() == 4)) {
                return videoView.getCurrentPosition() / 1000L;
            } else {
                return 0L;
            }
        }
    }

    @Override
    public void showExpressionPanel() {
        expressionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * As a ChatListener callback, this returns the input bar to chat mode with the chat hint.
     */
    @Override
    public void pause() {
        chatInputBar.showChat();
        chatInputBar.setHint("说点什么吧...");
        inputMode = "chat";
    }

    /**
     * Switches the input bar to question mode. The next send goes to submitQuestion instead of the
     * chat.
     */
    @Override
    public void release() {
        chatInputBar.showChat();
        chatInputBar.setHint("问题描述...");
        inputMode = "question";
    }

    @Override
    public void stop() {
        // Posted to the UI thread, because it touches views. The chat tab gets a badge only when
        // another tab is showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 不在聊天tab时显示聊天tab角标
                if (currentTab != 0) showTabBadge(0);
            }
        });
    }

    @Override
    public void applyDefaultStatusBar() {
        StatusBarUtil.setStatusBarColor(this, activity.getResources().getColor(R.color.colorBlack));
    }

    public void loadGiftList() {
        // A non-empty list with code 1 replaces giftList and fills the dialog. An empty list keeps
        // the old one, and other codes toast the server message when present.
        giftApi.getGifts()
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftResponse>() {
                    @Override
                    public void onNext(GiftResponse giftResponse) {
                        super.onNext(giftResponse);
                        if (giftResponse.getCode() == 1) {
                            if (giftResponse.getData() != null && giftResponse.getData().size() > 0) {
                                giftList = giftResponse.getData();

                                giftDialog.setGifts(giftList);
                            }
                        } else {
                            if (!TextUtils.isEmpty(giftResponse.getMsg())) {
                                App.getInstance().showToast(giftResponse.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void loadGiftStatistics() {
        // Reads the like and applause counts by their statistic names. The response is ignored
        // when the list is empty or the code is not 1.
        giftApi.getRoomGiftStatistics(roomId)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftStaticResponse>() {
                    @Override
                    public void onNext(GiftStaticResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1 && response.getData().getStatistics().size() > 0) {
                            likeNum = response.getNum("点赞");
                            drumNum = response.getNum("鼓掌");
                            showLikeAndDrumCount(likeNum, drumNum);
                        }
                    }
                });
    }

    /**
     * Assumes the indicator was bound with a CommonNavigator whose title views contain a
     * view_badge child, as ViewPagerTabUtil sets it up.
     */
    private void showTabBadge(int position) {
        ((CommonPagerTitleView) ((CommonNavigator) magicIndicator.getNavigator()).getPagerTitleView(position))
                .findViewById(R.id.view_badge).setVisibility(View.VISIBLE);
    }

    private void hideTabBadge(int position) {
        ((CommonPagerTitleView) ((CommonNavigator) magicIndicator.getNavigator()).getPagerTitleView(position))
                .findViewById(R.id.view_badge).setVisibility(View.GONE);
    }

    // 设置礼物数量选择的箭头样式
    private void setGiftPanelArrow(boolean isSelect) {
        // The down icon shows while the count popup is open, and the up icon once it is dismissed.
        Drawable drawable = getResources().getDrawable(isSelect ? R.drawable.icon_down_live_pad : R.drawable.icon_up_live_pad);
        giftNumText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    // 加载回放视频地址
    private void loadLiveReply(String subId) {
        // Loads replay sources. It restores saved progress, feeds either one encrypted source or
        // the sorted plain sources to the video view, then resets the danmu window to 0 and starts
        // the resume-seek polling.
        liveApi.getLiveReply(subId).compose(this.bindLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveReplyResponse>(activity) {
                    @Override
                    public void onNext(LiveReplyResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            liveReply = response;
                            VideoProgress progress = DataSupport.where("c_id = ? and type = ?", subId, "liveback")
                                    .findFirst(VideoProgress.class);
                            if (progress != null) {
                                seekPercent = progress.getProgress();
                            }
                            if (response.video_encryption == 1) {
                                if (TextUtils.isEmpty(response.video_id)) {
                                    videoView.showNoVideoStateView();
                                    return;
                                }
                                // Encrypted playback needs a play auth. The view gets a single
                                // "LD" quality whose URL is "[encrypt]" followed by a JSON object
                                // with vid and playauth.
                                videoView.setVideoIdMode(true);
                                ApiClient.getDefault().create(VideoApi.class).getPlayAuth(response.video_id, subId)
                                        .compose(LivePlayPadActivity.this.bindLifecycle())
                                        .compose(RxSchedulers.applySchedulers())
                                        .subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
                                            @Override
                                            public void onNext(VideoPlayAuthResponse authResponse) {
                                                super.onNext(authResponse);
                                                if (authResponse.getCode() == 1) {
                                                    videoPlayAuth = authResponse;
                                                    List<String> qualities = new ArrayList<>();
                                                    List urls = new ArrayList<>();
                                                    try {
                                                        JSONObject object = new JSONObject();
                                                        object.put("vid", authResponse.video_id);
                                                        object.put("playauth", authResponse.play_auth);
                                                        qualities.add("LD");
                                                        urls.add("[encrypt]" + object.toString());
                                                        videoView.setQualities(qualities, urls);
                                                        videoView.canPlayback();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                            }
                                        });
                            } else {
                                List<LiveReplyResponse.Url> urls = response.urls;
                                if (urls != null && urls.size() > 0) {
                                    // Sorting by definition ascending keeps qualities, play URLs
                                    // and videoUrls in the same order. Definitions 10, 20, 30 and
                                    // 40 map to FD, LD, SD and HD, and any other value is dropped.
                                    // For example, [30, 10] becomes FD then SD.
                                    Collections.sort(response.urls, new Comparator<LiveReplyResponse.Url>() {
                                        @Override
                                        public int compare(LiveReplyResponse.Url url, LiveReplyResponse.Url other) {
                                            return Integer.valueOf(url.defination).compareTo(Integer.valueOf(other.defination));
                                        }
                                    });
                                    List<String> qualities = new ArrayList<>();
                                    List<String> playUrls = new ArrayList<>();
                                    videoUrls.clear();
                                    for (LiveReplyResponse.Url url : response.urls) {
                                        int defination = url.defination;
                                        if (defination == 10) {
                                            qualities.add("FD");
                                            playUrls.add(url.url);
                                            videoUrls.add(new VideoUrl("流畅", url.url, 10));
                                            continue;
                                        }
                                        if (defination == 20) {
                                            qualities.add("LD");
                                            playUrls.add(url.url);
                                            videoUrls.add(new VideoUrl("标清", url.url, 20));
                                            continue;
                                        }
                                        if (defination == 30) {
                                            qualities.add("SD");
                                            playUrls.add(url.url);
                                            videoUrls.add(new VideoUrl("高清", url.url, 30));
                                            continue;
                                        }
                                        if (defination == 40) {
                                            qualities.add("HD");
                                            playUrls.add(url.url);
                                            videoUrls.add(new VideoUrl("超清", url.url, 40));
                                        }
                                    }
                                    videoView.setQualities(qualities, playUrls);
                                    videoView.canPlayback();
                                } else {
                                    videoView.showNoVideoStateView();
                                }
                            }
                            // These run without waiting for the play auth. seekToLastProgress
                            // keeps polling until playback starts.
                            playbackProgress.seek(0L);
                            seekToLastProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void submitQuestion(String question) {
        // On result 1 the question is also sent into chat with type 1. The message "Did not order
        // this class" maps to the not-purchased toast, and any other failure gets the generic one.
        liveApi.submitIssue(subClassId, question).compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<IssuesResponse>(this) {
            @Override
            public void onNext(IssuesResponse issuesResponse) {
                super.onNext(issuesResponse);
                if (issuesResponse.getResult() == 1) {
                    Logger2.logMessage("答疑问题提交成功   " + question);
                    chatFragment.sendTextMessage(question, 1);
                } else {
                    if (!TextUtils.isEmpty(issuesResponse.getMsg()) && "Did not order this class".equals(issuesResponse.getMsg())) {
                        App.getInstance().showToast("还没购买该课程", Toast.LENGTH_SHORT);
                    } else {
                        App.getInstance().showToast("提交问题失败", Toast.LENGTH_SHORT);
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
    public void start() {
        // Opens the gift panel with the count reset to "1". The balance is requested only while
        // giftList is still empty, and loadGiftList is asynchronous, so that check sees the list
        // from earlier loads.
        loadGiftList();
        if (giftList != null && giftList.size() == 0) {
            loadUserProton();
        }
        giftNumText.setText("1");
        giftPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Written as plain digits, because sendGift parses this text back into an int.
     */
    public void setProtonCount(int proton) {
        protonText.setText("" + proton);
    }

    /**
     * Creates the dialog with a "pad" tag when none exists. Otherwise the existing dialog, with
     * its stored balance, is shown.
     */
    private void showRechargeDialog(int proton) {
        if (rechargeDialog == null) {
            rechargeDialog = RechargeProtonDialog.newInstance(proton, "pad");
        }
        rechargeDialog.show(getSupportFragmentManager());
    }

    /**
     * Returns the room's gift-switch request already set up with lifecycle and scheduler
     * transforms. Callers subscribe and copy the three switches into GiftFlags.
     */
    public Observable getNameForRoom(String roomId) {
        return ApiClient.getDefault().create(GiftPayApi.class).getRoomGiftSwitch(roomId).compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers());
    }

    // 评价系统回调
    @Override
    public void loadFeedback(@org.jetbrains.annotations.Nullable String classId) {
        Logger2.logDebug("----->222评分回调");
        // On result 1, tells the score dialog whether a feedback exists and, when it does, fills
        // the dialog with it. A missing dialog is skipped.
        liveApi.getFeedback(classId).compose(bindLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<FeedbackResponse>(activity) {
                    @Override
                    public void onNext(FeedbackResponse feedbackResponse) {
                        super.onNext(feedbackResponse);
                        if (feedbackResponse.getResult() == 1) {
                            if (feedbackResponse.feedback == null) {
                                if (scoreDialog != null) {
                                    scoreDialog.setHasFeedback(false);
                                }
                            } else {
                                //填充此条feedback的数据
                                if (scoreDialog != null) {
                                    scoreDialog.setHasFeedback(true);
                                    scoreDialog.setInfo(feedbackResponse.feedback);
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

    @Override
    public void onItemSelected(@org.jetbrains.annotations.NotNull String content, int duration) {
        // A selected item shows the incentive dialog with its text and duration.
        showIncentive(activity, content, duration);
    }

    /**
     * The dialog is created once and reused. Each call sets new content, blocks outside-touch
     * dismissal and centers it on a transparent background.
     */
    private void showIncentive(Context context, String hint, int duration) {
        if (incentiveDialog == null) {
            incentiveDialog = new LiveIncentiveDialog(context);
        }
        incentiveDialog.setContent(hint, duration);
        incentiveDialog.setAllowDismissWhenTouchOutside(false);
        incentiveDialog.setPopupGravity(Gravity.CENTER);
        incentiveDialog.setBackgroundColor(Color.TRANSPARENT);
        incentiveDialog.showPopupWindow();
    }

    public void showLikeAndDrumCount(int likeCount, int drumCount) {
        // Both counts go through NumberFormatUtil.formatCount before display. The applause count
        // uses the view named focusNumText.
        String likeNum = NumberFormatUtil.formatCount(likeCount);
        String drumNum = NumberFormatUtil.formatCount(drumCount);
        likeNumText.setText(likeNum);
        focusNumText.setText(drumNum);
    }

    private void showScoreDialog(String subId, String subTitle) {
        // The dialog is created on the first call only, so the subId and subTitle of later calls
        // do not reach it. Each call re-attaches this activity as the load and post callback, then
        // asks it to load existing feedback.
        if (scoreDialog == null) {
            scoreDialog = new LiveScoreDialog(activity, subId, subTitle);
        }
        scoreDialog.setAdjustInputMode(1048576);
        scoreDialog.setOnLoadFeedback(this);
        scoreDialog.setOnPostFeedback(this);
        scoreDialog.setAllowDismissWhenTouchOutside(false);
        scoreDialog.setAlignBackgroundGravity(Gravity.NO_GRAVITY);
        scoreDialog.setPopupGravity(Gravity.CENTER);
        scoreDialog.showPopupWindow();
        scoreDialog.loadFeedback();
    }

    // 获取课程推送信息，显示底部卡片
    private void enterLiveClass(String parentId, String subId) {
        // Fetches the replay's pushed cards. A non-empty list starts the ad control polling
        // against the video view. Errors are ignored.
        ApiClient.getDefault().create(LiveApi.class).getPushLiveInfo(parentId, subId, 1)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<PushLiveInfoResponse>() {
                    @Override
                    public void onNext(PushLiveInfoResponse pushLiveInfoResponse) {
                        super.onNext(pushLiveInfoResponse);
                        if (pushLiveInfoResponse == null) return;
                        if (pushLiveInfoResponse.getCode() == 1) {
                            if (pushLiveInfoResponse.getPush_info().size() > 0) {
                                bottomController.startPolling(videoView, pushLiveInfoResponse.getPush_info());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    // 进入直播课
    private void loadLiveInfo(String parentId, String subId, boolean fromWeb) {
        // Handles the enter-class response. On result 1 it sets classLoaded, titles, deadline and
        // liveTime, records analytics, chooses live or replay playback, stores roomId, loads gift
        // switches, configures the chat room, starts the keepAlive timer and loads gift
        // statistics.
        liveApi.enterLiveClass(parentId, subId).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<EnterLiveClassResponse>(activity) {
                    @Override
                    public void onNext(EnterLiveClassResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            classLoaded = true;
                            parentTitle = response.class_subject;
                            subTitle = response.subclass_subject;
                            // An explicit deadline from the intent wins. Only the -1 default is
                            // replaced.
                            if (deadlineAt == -1L) {
                                deadlineAt = response.deadline_at;
                            }
                            liveTime = new long[]{response.begin_at, response.end_at};
                            if (isLive && liveTime != null && liveTime.length == 2) {
                                videoView.setLiveClassTime(liveTime[0], liveTime[1]);
                            }
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("观看状态", isLive ? "直播" : "回放");
                            map.put("大课标题", parentTitle);
                            map.put("小课标题", subTitle);
                            AnalyticsTracker.INSTANCE.trackEvent(LivePlayPadActivity.this, "直播间页面_进入", map);
                            String chat_password = response.chat_password;
                            String chat_group_id = response.chat_group_id;
                            List<String> playUrl;
                            // A live lesson plays the first URL of playUrl as the only "SD"
                            // quality and loads the current question. A live lesson without URLs
                            // falls through to replay loading like a replay.
                            if (isLive && (playUrl = response.playUrl) != null && playUrl.size() > 0) {
                                new ArrayList<>().add(new VideoUrl(response.playUrl.get(0)));
                                List<String> qualities = new ArrayList<>();
                                List urls = new ArrayList<>();
                                qualities.add("SD");
                                urls.add(response.playUrl.get(0));
                                videoView.setQualities(qualities, urls);
                                videoView.setLiveEnable(true);
                                videoView.play();
                                titleBar.setTitle(subTitle);
                                // subId must be numeric, because Integer.valueOf throws otherwise.
                                liveQuestionModel.loadCurrentQuestion(Integer.valueOf(subId).intValue());
                            } else {
                                loadLiveReply(subId);
                            }
                            // roomId becomes usable from here on. Every room-based request issued
                            // later in this handler depends on it.
                            roomId = response.room_id;
                            getNameForRoom(roomId).subscribe(new ZXSubscriber<GiftOpenResponse>() {
                                @Override
                                public void onNext(GiftOpenResponse giftOpenResponse) {
                                    GiftFlags.enabled = giftOpenResponse.getData().isGlobal_switch();
                                    GiftFlags.muted = giftOpenResponse.getData().isRoom_switch();
                                    GiftFlags.running = giftOpenResponse.getData().isProton_switch();
                                    refreshGiftSwitch();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            });
                            // The room starts with speaking allowed unless init_user_status is 2,
                            // and counts as all-muted unless init_room_status is 2.
                            LiveChatFrag.RoomInfo config = new LiveChatFrag.RoomInfo();
                            config.classId = classId;
                            config.subClassId = subClassId;
                            config.name = subTitle;
                            config.token = response.usersig;
                            config.roomId = response.room_id;
                            config.speakAllowed = response.init_user_status != 2;
                            config.allMuted = response.init_room_status != 2;
                            chatFragment.setRoomInfo(config);
                            // The room must be set before its messages are loaded and the IM room
                            // is joined.
                            if (chatFragment.viewReady) chatFragment.loadInitialMessages();
                            // Speaking permission comes from the config built above, so the
                            // setRoomInfo call must come first.
                            chatFragment.setCanSpeak(config.canSpeak());
                            // classLoaded is already true, so the timer starts and its first
                            // keepAlive runs immediately.
                            startCountdownTimer();
                            loadGiftStatistics();
                        } else {
                            // Code 20701 on a web launch shows the not-purchased toast and opens
                            // the main screen with the "orderDetail" action. Every failure leaves
                            // classLoaded false, so no keepAlive runs.
                            if (response.getCode() == 20701 && fromWeb) {
                                App.getInstance().toast("未购买此课程，请检查账号");
                                MainActivity.launchWithAction(LivePlayPadActivity.this, "orderDetail");
                            }
                            classLoaded = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        classLoaded = false;
                    }
                });
        CourseLiveApi api = ApiClient.withBaseUrl(ServerConfig.getStatisticsHost()).create(CourseLiveApi.class);
        // Only live entries are reported to the statistics host. Its result and errors are
        // ignored.
        if (isLive) {
            api.enterLive(parentId, subId).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<ApiResponse>() {
                @Override
                public void onNext(ApiResponse response) {
                    super.onNext(response);
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    // 更新在线人数
    private void loadOnlineCount(String roomId, int type) {
        // This endpoint signals success with code 0, not 1 as the other APIs here do.
        ApiClient.withBaseUrl(ServerConfig.getImHost()).create(ImApi.class).getOnlineNum(roomId, type)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<RoomOnLineNumResponse>() {
                    @Override
                    public void onNext(RoomOnLineNumResponse response) {
                        super.onNext(response);
                        if (response != null && response.getCode() == 0 && response.getData() != null) {
                            onlineNumText.setText("" + response.getData().Num);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * EventBus delivers gift messages on the main thread. They are handled only after the gift
     * animation queue exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftMessageEvent(ZXChatGiftMessage message) {
        if (message != null && chatGiftHelper != null) {
            displayChatGift(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageType23Data data) {
        // Pushed card messages need the ad control, which setupVideoView creates.
        if (data != null && bottomController != null) {
            dispatchPushMessage(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(Event event) {
        if (event.getCode() == C.EventCode.EC_10012 || event.getCode() == C.EventCode.EC_10013) {
            // 登录状态变化后重置推送课状态
            if (bottomController != null) bottomController.clearClassStates();
        }
    }

    /**
     * Pages through replay chat for one time window. Page 1 clears chatMessages, and each page
     * requests the next while current < total. Only the page equal to total_pages pushes every
     * collected message into danmu, at relative_time × 1000 ms. With 3 pages, pages 1 and 2 only
     * collect, and page 3 feeds all of them if it has items.
     */
    private void loadChatRecords(String classId, int page, long loadFrom, long loadUntil) {
        ApiClient.getDefault().create(ChatApi.class)
                .getChatRecords(classId, page, loadFrom, loadUntil)
                .compose(this.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChatRecordsResponse>(activity) {
                    @Override
                    public void onNext(ChatRecordsResponse chatRecordsResponse) {
                        super.onNext(chatRecordsResponse);
                        if (chatRecordsResponse.getCode() == 1) {
                            chatPage = chatRecordsResponse.getCurrent();
                            chatTotalPages = chatRecordsResponse.getTotal_pages();
                            if (chatPage == 1) chatMessages.clear(); // 第一页时清空message
                            if (chatPage < chatTotalPages) {
                                loadChatRecords(classId, chatPage + 1, loadFrom, loadUntil);
                            }
                            if (chatRecordsResponse.getItems() != null && chatRecordsResponse.getItems().size() > 0) {
                                chatMessages.addAll(chatRecordsResponse.getItems());
                                if (chatPage == chatTotalPages) {
                                    for (ChatMessage message : chatMessages) {
                                        if (danmuController != null) {
                                            danmuController.addItem(message.getMessage(), message.getRelative_time() * 1000L);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(chatRecordsResponse.getMsg())) {
                                App.getInstance().showToast(chatRecordsResponse.getMsg(), Toast.LENGTH_SHORT);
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
     * Types: 1 fetches the push by id and shows a class card when that push is type 1; 2 shows the
     * first link as an activity card; 3 pushes the first question into the ViewModel; 4 sends
     * statistic data; 5 shows a union card. Types 2 to 4 need their list to be non-empty.
     */
    public void dispatchPushMessage(MessageType23Data data) {
        if (data.getType() == 1) {
            ApiClient.getDefault().create(LiveApi.class).getPushLiveById(data.getId())
                    .compose(bindLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<PushLiveInfoByIdResponse>() {
                        @Override
                        public void onNext(PushLiveInfoByIdResponse pushLiveInfoByIdResponse) {
                            super.onNext(pushLiveInfoByIdResponse);
                            if (pushLiveInfoByIdResponse != null) {
                                if (pushLiveInfoByIdResponse.getCode() == 1) {
                                    if (pushLiveInfoByIdResponse.getPush_info() != null) {
                                        MessageType23Data pushMessage = pushLiveInfoByIdResponse.getPush_info();
                                        if (pushLiveInfoByIdResponse.getPush_info().getType() == 1) {
                                            //底部卡片展示直播课卡片
                                            bottomController.showCartAd(pushMessage.getId(), pushMessage.getClass_list(), pushMessage.getDuration());
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } else if (data.getType() == 2 && data.getLink().size() > 0) {
            // 活动卡片
            MessageType23Data.Link link = (MessageType23Data.Link) data.getLink().get(0);
            bottomController.showLinkAd(data.getId(), link.getTitle(), link.getUrl(), data.getDuration());
        } else if (data.getType() == 3 && data.getQuestion().size() > 0) {
            // 答疑卡片
            LiveQuestion question = (LiveQuestion) data.getQuestion().get(0);
            liveQuestionModel.setQuestionData(question);
        } else if (data.getType() == 4 && data.getQuestion().size() > 0) {
            // 过程数据统计更新卡片
            liveQuestionModel.setMessageData(data);
        } else if (data.getType() == 5 && data.getUnion() != null) {
            // 联合直播卡片
            bottomController.showUnionAd(videoView, data.getUnion(), data.getDuration());
        }
    }

    public void displayChatGift(final ZXChatGiftMessage giftMessage) {
        // The shield preference drops gifts entirely. When animations are inactive, a gift becomes
        // a GIFT danmu such as "u1赠送花x5" for user u1, gift 花 and count 5.
        if (SpUtil.getBoolean(activity, PrefKeys.KEY_IS_SHEILD_GIFT, false)) return;
        // 礼物动画不可用时以弹幕形式展示
        if (!chatGiftHelper.isActive()) {
            addMessage(giftMessage.getUserInfo().getName()
                            + "赠送" + giftMessage.getName()
                            + "x" + giftMessage.getNum(),
                    DanmuType.GIFT);
        } else {
            // 使用礼物动画队列
            chatGiftHelper.show(giftMessage);
        }
    }

    public void sendGift(String liveClassId, String honorId, String num, String title, int honor) {
        // Gifts go out only when the room and global switches are on and a balance is shown. The
        // cost is count × price: 10 × 5 = 50 against a balance of 30 opens the top-up tip instead.
        if (GiftFlags.muted && GiftFlags.enabled && protonText.getText() != null && !protonText.getText().equals("")) {
            // 计算总花费（礼物数量 * 礼物价格）
            int total = Integer.parseInt(num) * honor;
            // 当前质子余额
            int balance = Integer.parseInt((String) protonText.getText());
            if (giftDialog != null && total > balance) {
                giftDialog.showProtonTipDialog();
                return;
            }
            // 1 秒内不重复发送
            if (lastSendTime > 0 && System.currentTimeMillis() - lastSendTime < 1000) {
                return;
            }
            // The throttle time is stored before the request, so a failed send still blocks
            // another tap for 1 second.
            lastSendTime = System.currentTimeMillis();
            giftApi.sendGift(liveClassId, honorId, num)
                    .compose(this.bindLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<ApiResponse>() {
                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            super.onNext(apiResponse);
                            if (apiResponse.getCode() == 1) {
                                // After a successful send, the balance is reloaded and an
                                // analytics event records the gift, count and total cost. Failures
                                // toast the server message when present.
                                loadUserProton();
                                // 礼物赠送成功
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("视频状态", isLive ? "直播" : "回放");
                                map.put("所在大课", parentTitle);
                                map.put("所在小课", subClassId);
                                map.put("礼物标题", title);
                                map.put("礼物个数", num);
                                map.put("总花费", total);
                                AnalyticsTracker.INSTANCE.trackEvent(activity, "直播间_礼物_发送成功", map);
                            } else {
                                if (!TextUtils.isEmpty(apiResponse.getMsg())) {
                                    App.getInstance().toast(apiResponse.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    @Override
    public void addMessage(String message, DanmuType type) {
        // Sets the danmu type before adding, because the controller keeps one current type for the
        // next item. Time 0 means no replay timestamp.
        if (danmuController != null) {
            danmuController.setDanmuType(type);
            danmuController.addItem(message, 0L);
        }
    }

    @Override
    public void showGift(ZXChatGiftMessage giftMessage) { // 用于点赞 + 鼓掌
        likeNum = giftMessage.getStaticNum("点赞");
        drumNum = giftMessage.getStaticNum("鼓掌");
        showLikeAndDrumCount(likeNum, drumNum);
    }

    @Override
    public void onSuccess(SHARE_MEDIA platform) {
        // Only a successful share triggers award polling. A failed share does nothing.
        startAwardPolling();
    }

    @Override
    public void onFailure(SHARE_MEDIA platform, Throwable t) {

    }

    @Override
    public void postFeedback(@org.jetbrains.annotations.Nullable String feedbackId, int rating,
                             int clarityRating,
                             int interactiveRating,
                             int sound,
                             @org.jetbrains.annotations.NotNull String content, boolean hasFeedback) {
        // hasFeedback chooses update over create. Both pass the same arguments, and on result 1
        // both toast success and close the score dialog.
        if (hasFeedback) {
            //update
            liveApi.updateFeedback(feedbackId, rating, clarityRating, interactiveRating, sound, content)
                    .compose(this.bindLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<ApiResponse>(activity) {

                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            super.onNext(apiResponse);
                            if (apiResponse.getResult() == 1) {
                                App.getInstance().toast("评分成功");
                                if (scoreDialog != null) scoreDialog.dismiss();
                            } else {
                                App.getInstance().toast("评分失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } else {
            // create
            liveApi.createFeedback(feedbackId, rating, clarityRating, interactiveRating, sound, content)
                    .compose(this.bindLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<ApiResponse>(activity) {
                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            if (apiResponse.getResult() == 1) {
                                App.getInstance().toast("评分成功");
                                if (scoreDialog != null) scoreDialog.dismiss();
                            } else {
                                App.getInstance().toast("评分失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }
}
