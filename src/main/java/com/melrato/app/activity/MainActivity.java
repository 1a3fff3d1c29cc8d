package com.melrato.app.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.melrato.app.R;
import com.melrato.app.activity.live.TabLiveFragment;
import com.melrato.app.activity.live.live_play.chat.ZhixinIMService;
import com.melrato.app.activity.login.NewChooseRoleAty;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.more.TabMoreFragment;
import com.melrato.app.activity.user.TabUserFragmentNew;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.Award;
import com.melrato.app.bean.cart.CartSwitchResponse;
import com.melrato.app.bean.class_center.AdResponse;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.im.IMServerResponse;
import com.melrato.app.bean.update.UpdateBean;
import com.melrato.app.bean.user.SigninResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.bean.user.message.UnreadMessageCount;
import com.melrato.app.function.download.ZXDownloadService;
import com.melrato.app.function.update.UpdateService;
import com.melrato.app.widget.dialog.AdDialog;
import com.melrato.app.widget.dialog.UpdateDialog;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhuge.analysis.stat.ZhugeSDK;

import app.api.AdApi;
import app.api.CartApi;
import app.api.ImApi;
import app.api.MessageApi;
import app.api.SwitchApi;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.subject.SubjectRepository;
import app.update.UpdateChecker;
import app.router.PageRouter;
import payment.popup.PaymentFlags;
import app.yearend.YearEndDialogHelper;
import app.model.ExerciseEvent;
import app.model.ExerciseRefreshEvent;
import app.model.FeatureFlag;
import app.navigation.MallTabNavigator;
import app.navigation.ResultCallback;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.ui.address.PermissionRationaleDialog;
import app.util.ActivityStack;
import app.util.AnalyticsTracker;
import app.util.AppVersionUtil;
import app.util.DensityUtils;
import app.util.Logger2;
import app.util.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.view.HightLightView;

public class MainActivity extends BaseActivity implements View.OnClickListener, TabLiveFragment.HighLightListener,
        TabUserFragmentNew.SignInListener {

    public int fromActivity = FIRST_TAB_INDEX;
    public Map<TabType, TextView> tabViews = new HashMap<>();
    public Map<TabType, Fragment> tabFragments = new HashMap<>();
    public TabType currentTab = null;

    public View unreadMsgTip;

    public boolean dataLoaded = false;

    public long lastBackPressTime = 0L;
    public int theme;

    public boolean signInProgress = false;

    public static final String ORDER_LIST_ACTION = "orderlist";
    public static final String ORDER_DETAIL_ACTION = "orderDetail";
    public static final String LOGOUT_ACTION = "logout";
    public static final String LOGOUT_IM_ACTION = "logout_im";
    public static final String EXIT_ACTION = "exit";

    public LogoutReceiver logoutReceiver;

    public static final int FIRST_TAB_INDEX = 0;
    public static final int SECOND_TAB_INDEX = 1;

    public static final int EXIT_DELAY_MS = 2000;



    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            App.getInstance().showToast("登录过期，请重新登录");
            launchLogout(context);
        }
    }

    public enum TabType {
        Study, Exercise, Live, More,Mycourse, User
    }

    public Subscription unreadPollSubscription;


    public HighLight highLight;


    public void showHighLightGuide(int reference_id, View anchorView, int curShowViewId) {
        // The guide is built once and reused. Later calls only show it again and rebind the tip
        // clicks, so changes to anchorView or curShowViewId after the first call are not applied.
        if (highLight == null) {
            highLight =
                    new HighLight(this)
                            .autoRemove(false)
                            .maskColor(Color.parseColor("#66000000")).intercept(true)
                            .enableNext()
                            .anchor(findViewById(reference_id))
                            .addHighLight(anchorView, curShowViewId, new BelowTipPosition(10.0F),
                                    new zhy.com.highlight.shape.RectLightShape(0.0F, 0.0F, 0.0F, 44.0F, 44.0F))
                            .addHighLight(R.id.tab_more, curShowViewId, new BottomTipPosition(30.0F,
                                    DensityUtils.dpToPx(-113.0F)), circleMaskStyle)
                            .addHighLight(R.id.tab_mycourse, curShowViewId, new BottomTipPosition(30.0F,
                                    DensityUtils.dpToPx(-103.0F)), circleMaskStyle)
                            .setOnRemoveCallback(new zhy.com.highlight.interfaces.HighLightInterface.OnRemoveCallback() {
                                // When the guide finishes, the guide flag is stored as 0 and only
                                // then is the ad popup requested, so the ad never overlaps the
                                // guide.
                                @Override
                                public void onRemove() {
                                    SpUtil.put(activity, PrefKeys.KEY_IS_SHOW_GUIDE, 0);

                                    triggerAdLoad(MainActivity.this);
                                }
                            })
                            .setOnShowCallback(new zhy.com.highlight.interfaces.HighLightInterface.OnShowCallback() {
                                @Override
                                public void onShow(HightLightView view) {
                                    if (getHighLight(MainActivity.this).getHightLightView() == null) {
                                    }
                                }
                            }).setOnNextCallback(new zhy.com.highlight.interfaces.HighLightInterface.OnNextCallback() {
                        @Override
                        public void onNext(HightLightView highLightView, View targetView, View tipView) {
                            setGuideText(MainActivity.this, targetView, tipView);
                        }
                    });
        }
        highLight.show();
        bindGuideClicks();
    }

    /**
     * The first view picks the text by its id: guide_view_1 gets the course-switch text, tab_more
     * gets the resources text, and anything else gets the my-course text. pop1 is visible only for
     * guide_view_1; pop2 is visible for the other two.
     */
    private void fillGuideTip(View view, View positionTip) {
        TextView GuideViewText = positionTip.findViewById(R.id.message);

        TextView pop_content = ((TextView) positionTip.findViewById(R.id.tv_pop_content));
        if (view.getId() == R.id.guide_view_1) {
            pop_content.setText(String.format("点击这里\n切换%s/中高考同步课程", SpUtil.get(activity, PrefKeys.KEY_LEADER_CHECK)));
            positionTip.findViewById(R.id.pop1).setVisibility(View.VISIBLE);
            positionTip.findViewById(R.id.pop2).setVisibility(View.GONE);
        } else if (view.getId() == R.id.tab_more) {
            GuideViewText.setText(String.format("丰富的%s学习资源\n知识点视频和海量经典题目", SpUtil.get(activity, PrefKeys.KEY_LEADER_CHECK)));
            positionTip.findViewById(R.id.pop1).setVisibility(View.GONE);
            positionTip.findViewById(R.id.pop2).setVisibility(View.VISIBLE);
        } else {
            GuideViewText.setText("报名的课程和预约的讲座\n都在这里");
            positionTip.findViewById(R.id.pop1).setVisibility(View.GONE);
            positionTip.findViewById(R.id.pop2).setVisibility(View.VISIBLE);
        }

        positionTip.findViewById(R.id.tv_next2).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tip clicks act only while the Live tab is current. The guide advances when both
                // isShowing() and isNext() are true and is removed otherwise.
                if (getCurrentTab(MainActivity.this) == TabType.Live) {
                    if (getHighLight(MainActivity.this).isShowing() && getHighLight(MainActivity.this).isNext()) {
                        getHighLight(MainActivity.this).next();
                    } else {
                        getHighLight(MainActivity.this).remove();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        positionTip.findViewById(R.id.pop2).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (getCurrentTab(MainActivity.this) == TabType.Live) {
                    if (getHighLight(MainActivity.this).isShowing() && getHighLight(MainActivity.this).isNext()) {
                        getHighLight(MainActivity.this).next();
                    } else {
                        getHighLight(MainActivity.this).remove();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void bindGuideClicks() {
        View guideView = highLight.getHightLightView();
        // When highLight.getHightLightView() returns null, no click handlers are bound for this show.
        if (guideView == null) {
            return;
        }

        guideView.findViewById(R.id.tv_next1).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (getCurrentTab(MainActivity.this) == TabType.Live) {
                    if (getHighLight(MainActivity.this).isShowing() && getHighLight(MainActivity.this).isNext()) {
                        getHighLight(MainActivity.this).next();
                    } else {
                        getHighLight(MainActivity.this).remove();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        guideView.findViewById(R.id.pop1).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (getCurrentTab(MainActivity.this) == TabType.Live) {
                    if (getHighLight(MainActivity.this).isShowing() && getHighLight(MainActivity.this).isNext()) {
                        getHighLight(MainActivity.this).next();
                    } else {
                        getHighLight(MainActivity.this).remove();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    //加载公告弹窗
    private void loadAdPopup() {
        AdApi api = ApiClient.getRetrofit().create(AdApi.class);
        api.getSingleAd(3)
                .compose(bindLifecycle())
                .compose(RxSchedulers.<AdResponse>io_main())
                .subscribe(new ZXSubscriber<AdResponse>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every outcome of the ad request ends in triggerIdleInit: error, no ad,
                        // or after the dialog closes. The idle sign-in step therefore never runs
                        // while the popup is on screen.
                        triggerIdleInit(MainActivity.this);
                    }

                    @Override
                    public void onNext(AdResponse response) {
                        super.onNext(response);
                        boolean shouldShow = false;
                        // The popup is shown only when all of these hold: code 1, a non-null ad,
                        // an id that differs from the last shown id for that subject, an active
                        // time window and a non-empty image.
                        if (response != null && response.getAd() != null && response.getCode() == 1) {
                            // The key is built from the subject type and then lowercased, so
                            // subject type "A" reads and writes "ad_a_id". Each subject remembers
                            // its own last ad.
                            String ad_id_key = "ad_" + response.getAd().getSubject_type() + "_id";
                            int ad_id = SpUtil.get(activity, ad_id_key.toLowerCase(), -1);
                            // -1 is the default when nothing is stored, meaning no ad was shown
                            // yet for this subject.
                            if (ad_id == -1 || ad_id != response.getAd().getId()) {
                                // Seconds since the epoch, matching the unit of begin_at and
                                // end_at.
                                long now = System.currentTimeMillis() / 1000;
                                // begin_at 0 means no time window. Otherwise both ends are
                                // inclusive: with begin 1000 and end 2000, now = 2000 shows and
                                // now = 2001 does not.
                                if (response.getAd().getBegin_at() == 0 || (now >= response.getAd().getBegin_at() && now <= response.getAd().getEnd_at())) {
                                    if (!TextUtils.isEmpty(response.getAd().getImg_src())) {
                                        shouldShow = true;
                                    }
                                }
                            }
                        }

                        if (shouldShow) {
                            HashMap<String, Object> data = new HashMap<>(10);
                            data.put("是否登录", App.getInstance().isRememberLogin() ? "是" : "否");
                            data.put("学科", SubjectRepository.getCurrentSubject().getName());
                            data.put("大课", response.getAd().getProduct_name());
                            data.put("广告 ID", response.getAd().getId());
                            data.put("目标地址", response.getAd().getImg_href());
                            data.put("大课 ID", response.getAd().getClass_id());
                            // A stored launch count above 1 reports "否". A count of 0 or 1 counts
                            // as the first launch.
                            data.put("是否首次启动", SpUtil.get(activity, PrefKeys.KEY_LAUNCH_COUNT, 0) > 1 ? "否" : "是");
                            AnalyticsTracker.instance.trackEvent(activity, "弹窗广告_弹出", data);


                            AdDialog dialog = AdDialog.newInstance(response.getAd().getId(), response.getAd().getSubject_type(),
                                    response.getAd().getProduct_name(), response.getAd().getImg_src(), response.getAd().getClass_id(), response.getAd().getImg_href());
                            dialog.show(getSupportFragmentManager(), AdDialog.class.getSimpleName());
                            // The listener is set after show(); the idle step runs only when this
                            // dialog is dismissed.
                            dialog.setDismissListener(new AdDialog.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    triggerIdleInit(MainActivity.this);
                                }
                            });
                        } else {
                            triggerIdleInit(MainActivity.this);
                        }
                    }
                });
    }

    private void fetchGlobalConfig() {
        SwitchApi api = ApiClient.getRetrofit().create(SwitchApi.class);
        // The hex of the current time in milliseconds makes the argument differ on every call. A
        // value of 255 would send "ff".
        api.getUtmConfig(Long.toHexString(System.currentTimeMillis()))
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new ZXSubscriber<String>() {

                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        SpUtil.save(activity, "globalJson", response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void connectIm() {
        ImApi api = ApiClient.createRetrofit(ServerConfig.getImapiUrl()).create(ImApi.class);
        api.getServerList("web")
                .compose(bindLifecycle())
                .compose(RxSchedulers.<IMServerResponse>io_main())
                .subscribe(new ZXSubscriber<IMServerResponse>() {

                    @Override
                    public void onNext(IMServerResponse response) {
                        super.onNext(response);
                        if (response != null && response.getData() != null) {
                            if (response.getData().getNodes() != null && response.getData().getNodes().length > 0) {

                                // Only the first node is used; the other nodes are ignored.
                                String base_url = "wss://" + response.getData().getNodes()[0];
                                int port = response.getData().getWss_port();
                                String url = (ServerConfig.getApiUrl()
                                        .startsWith("https://api.learning.example/"))
                                        ? base_url + ":" + port + "/sub"
                                        : base_url + "/sub";
                                SpUtil.set(MainActivity.this, PrefKeys.KEY_BASE_IM_WS_URL, url);

                                SpUtil.put(MainActivity.this, PrefKeys.KEY_IM_WS_HEART_BETA_INTERVAL, response.getData().getHeartbeat());

                                String cookie = "";
                                // If several cookies are named Authorization, the last one wins.
                                // The stored value is the whole cookie string, not just its value.
                                for (Cookie it : new SharedPrefsCookiePersistor(App.getInstance()).loadAll()) {
                                    if ("Authorization".equals(it.name())) {
                                        cookie = it.toString();
                                    }
                                    Log.d(className, "cookie name " + it.name());
                                }
                                // save cookie
                                SpUtil.set(MainActivity.this, PrefKeys.KEY_IM_WS_AUTH_COOKIE, cookie);

                                if (!TextUtils.isEmpty(cookie)) {
                                    ZhixinIMService.connect(MainActivity.this, url, cookie);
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

    private void initOnIdle() {
        if (App.getInstance().isRememberLogin()) {
            // Returning false removes the handler after its first idle pass, so each initOnIdle
            // call signs in at most once. Nothing is queued when the user is not logged in.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    triggerSignIn(MainActivity.this);
                    YearEndDialogHelper.showYearEndDialogIfNeeded(MainActivity.this);

                    return false;
                }
            });

        }
    }

    /**
     * Skipping super saves no fragment or view state. A recreated activity therefore builds all
     * tabs fresh in onCreate instead of restoring old fragment instances.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不调用 super，不保存状态
    }

    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // The comparison is strictly greater than EXIT_DELAY_MS. Presses at t = 0 and t = 1500
        // exit; t = 0 and t = 2500 show the toast again and restart the window. With
        // lastBackPressTime starting at 0, the first press always shows the toast.
        if ((currentTimeMillis - lastBackPressTime) > EXIT_DELAY_MS) {
            App.getInstance().showToast("再按一次退出应用");
            lastBackPressTime = currentTimeMillis;
        } else {
            // Before all activities are finished, the init flag is reset, the IM connection is
            // closed, the SVIP flag is cleared and downloads are stopped.
            App.isInitDone = false;
            ZhixinIMService.disconnect(activity);
            SpUtil.set(activity, PrefKeys.KEY_IS_SHOW_SVIP_APP, false);

            ZXDownloadService.stop(activity);
            ActivityStack.finishAll();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab3:
                switchTab(TabType.Live);
                checkUpdate();
                AnalyticsTracker.instance.trackEvent(this,"导航_直播_点击");
                break;
            case R.id.tab4:
                switchTab(TabType.User);
                checkUpdate();
                AnalyticsTracker.instance.trackEvent(this, "导航_个人_点击");
                break;
            case R.id.tab_more:
                switchTab(TabType.More);
                AnalyticsTracker.instance.trackEvent(this, "导航_练习_点击");
                break;
            // This tab never becomes the current tab. It routes to the course page when logged in,
            // or opens login otherwise.
            case R.id.tab_mycourse:
                AnalyticsTracker.instance.trackEvent(this, "导航_我的课程_点击");
                if (App.getInstance().isRememberLogin()) {
                    PageRouter.route(activity,PageRouter.ROUTES.get("myCourse"), new HashMap<String, Object>(16));
                } else {
                    NewLoginActivity.launch(this);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Set on every creation; onBackPressed resets it on exit.
        App.isInitDone = true;
        if (getIntent().getExtras() != null) {
            // Defaults to 0 when the extra is absent. The value reaches only the Live tab
            // fragment.
            fromActivity = getIntent().getExtras().getInt("from_activity", 0);
        }

        logoutReceiver = new LogoutReceiver();
        // Only senders holding this permission can deliver the logout broadcast. It is
        // unregistered in onDestroy.
        registerReceiver(logoutReceiver, new IntentFilter("zhixin_logout"), getString(R.string.permission_logout_name), null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.bottom_nav_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_nav_divider).setVisibility(View.GONE);
        }

        unreadMsgTip = findViewById(R.id.unreadmsg_tip);

        TextView tab_mycourse = (TextView) findViewById(R.id.tab_mycourse);
        TextView tab2 = (TextView) findViewById(R.id.tab2);
        TextView tab3 = (TextView) findViewById(R.id.tab3);
        TextView tab4 = (TextView) findViewById(R.id.tab4);
        TextView tab_more = (TextView) findViewById(R.id.tab_more);
        tab_mycourse.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab_more.setOnClickListener(this);
        // Only Live, User and More have entries in both maps. switchTab reads both maps for any
        // tab it is given.
        tabViews.put(TabType.Live, tab3);
        tabViews.put(TabType.User, tab4);
        tabViews.put(TabType.More, tab_more);

        tabFragments.put(TabType.Live, TabLiveFragment.newInstance(fromActivity));
        tabFragments.put(TabType.User, TabUserFragmentNew.newInstance());
        tabFragments.put(TabType.More, TabMoreFragment.newInstance());

        // Live is selected first. switchTab ignores a tab that is already current, so the
        // order-list action changes nothing here, while order-detail moves to User.
        switchTab(TabType.Live);
        if (getIntent().getAction() != null && getIntent().getAction().equals(ORDER_LIST_ACTION)) {
            switchTab(TabType.Live);
        }
        if (getIntent().getAction() != null && getIntent().getAction().equals(ORDER_DETAIL_ACTION)) {
            switchTab(TabType.User);
        }

        // The flag is set by onNewIntent for LOGOUT_IM_ACTION before recreate(). It is cleared
        // before the dialog is built, so the message shows once.
        if (SpUtil.get(this, PrefKeys.KEY_IM_WS_SHOW_MULTI_DEVICES_FLAG, false)) {
            SpUtil.put(this, PrefKeys.KEY_IM_WS_SHOW_MULTI_DEVICES_FLAG, false);
            new MaterialDialog.Builder(this)
                    .content("您的账号超出最大登录数量限制，已退出！")
                    .positiveText("确定")
                    .show();
        }

        // These run on every creation, including after a logout recreate.
        checkUpdate();

        fetchGlobalConfig();
    }

    @Override
    public void doSignIn() {
        signIn(true);
    }

    public void showAd(){

        loadAdPopup();
    }

    @Override
    public void onContentReady() {
        showAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZhugeSDK.getInstance().flush(getApplicationContext());
        unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        // IM logout sets the multi-device flag and then goes through the normal logout path.
        if (LOGOUT_IM_ACTION.equals(action)) {
            SpUtil.put(this, PrefKeys.KEY_IM_WS_SHOW_MULTI_DEVICES_FLAG, true);
            action = LOGOUT_ACTION;
        }

        if (action != null && action.equals(LOGOUT_ACTION)) {
            SpUtil.put(activity, PrefKeys.KEY_IS_LOGIN, false);
            SpUtil.set(activity, "live_booking_mobile", "");
            // 清除cookie
            CookieJar cookieJar = ApiClient.getOkHttpClient().cookieJar();
            if (cookieJar != null && cookieJar instanceof ClearableCookieJar) {
                ((ClearableCookieJar) cookieJar).clear();
            }


            // 清空 im 服务
            ZhixinIMService.disconnect(activity);


            // The new instance runs onCreate again, with dataLoaded false. The checks below still
            // run on this intent, but a logout action matches none of them.
            recreate();
        }

        // Exit returns before the tab checks, so an exit intent never switches tabs.
        if (action != null && action.equals(EXIT_ACTION)) {
            finish();

            return;
        }
        if (intent.getAction() != null && intent.getAction().equals(ORDER_LIST_ACTION)) {
            switchTab(TabType.Live);
        }
        if (intent.getAction() != null && intent.getAction().equals(ORDER_DETAIL_ACTION)) {
            switchTab(TabType.User);
        }
    }

    private void triggerSignInSilently() {
        signIn(false);
    }

    @Override
    public void onPause() {
        // Subscribers receive events only while resumed. Sticky events are delivered again when
        // onResume registers.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();

        // The guard stops a second register call, which EventBus rejects for an already registered
        // subscriber.
        if (!EventBus.getDefault().isRegistered(MainActivity.this)) {
            EventBus.getDefault().register(MainActivity.this);
        }

        // Shows the cached count at once; the polling below refreshes it.
        updateUnreadTip(unreadMsgTip);

        // Login-only loading runs once per activity instance. Recreation creates a new instance
        // with dataLoaded false, so it loads again.
        if (App.getInstance().isRememberLogin() && !dataLoaded) {
            loadUserInfo();
            startUnreadPolling();

            connectIm();
            loadCartSwitch();
            dataLoaded = true;
        }
    }

    private void updateUnreadTip(View unreadMsgTip) {
        // INVISIBLE keeps the tip's layout space when there are no unread messages.
        unreadMsgTip.setVisibility(SpUtil.get(App.getInstance(), "unread_msg_count", 0) > 0
                ? View.VISIBLE : View.INVISIBLE);
    }

    public static void startUpdateDownload(MainActivity activity, UpdateBean data) {
        activity.requestStorageAndDownload(data);
    }

    public static void launchExit(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(EXIT_ACTION);
        context.startActivity(intent);
    }

    // 每两分钟刷新一次未读消息数，已有的轮询会被重新开始
    private void startUnreadPolling() {
        // Any running poll is cancelled before a new one starts, so at most one poll is ever
        // active.
        boolean startPolling = (unreadPollSubscription == null || unreadPollSubscription.isUnsubscribed());
        if (!startPolling) {
            unreadPollSubscription.unsubscribe();
        }
        // Fires immediately and then every 2 minutes until the DESTROY event. Each restart, such
        // as switching to User, triggers an immediate refresh.
        unreadPollSubscription = Observable.interval(0L, 2L, TimeUnit.MINUTES)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        triggerUnreadRefresh(MainActivity.this);
                    }
                });
    }

    private void refreshUnreadCount() {
        MessageApi api = ApiClient.getRetrofit().create(MessageApi.class);
        api.getUnreadMessageCount()
                .compose(bindLifecycle())
                .compose(RxSchedulers.<UnreadMessageCount>io_main())
                .subscribe(new ZXSubscriber<UnreadMessageCount>(this) {
                    @Override
                    public void onNext(UnreadMessageCount response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            int count = response.UnreadMessageCount;
                            getUnreadMsgTip(MainActivity.this).setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                            // A negative count is stored as 0.
                            SpUtil.put(MainActivity.this.activity, "unread_msg_count", count > 0 ? count : 0);

                            TabUserFragmentNew tabUserFragment = (TabUserFragmentNew) getTabFragments(MainActivity.this).get(TabType.User);
                            // Only an added, visible User tab is told to refresh its tip.
                            if (tabUserFragment.isAdded() && !tabUserFragment.isHidden()) {
                                tabUserFragment.updateUnreadTip();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    private void checkUpdate() {
        // Google Play builds never check for updates here.
        if (App.getInstance().isGooglePlayBuild()) {
            return;
        }
        UpdateChecker.checkUpdate(new Subscriber<UpdateBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (null != e && null != e.getMessage()) {
                    Logger2.error("MainActivity", "检查更新失败 " + e.getMessage());
                }
            }

            @Override
            public void onNext(final UpdateBean data) {

                if (data.getCode() == 1) {
                    boolean must_update = false;
                    int version_code = AppVersionUtil.getVersionCode(activity);
                    // version_code 0 means the server sent no version, so nothing is shown.
                    if (data.version_code == 0) {
                        return;
                    }
                    must_update = data.must_update_code > version_code;
                    // A dialog appears only when a newer version exists and must_update_code is
                    // above the installed version. Installed 50, latest 52, must 51 shows a forced
                    // dialog; must 50 shows nothing.
                    if (version_code < data.version_code && must_update) {
                        final UpdateDialog dialog = new UpdateDialog(activity);

                        // The dialog cannot be dismissed by tapping outside or pressing back. The
                        // user must either update or exit.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                        if (must_update) {
                            dialog.setCancelText("退出");
                        }
                        dialog.setTitle(data.version_name + "更新")
                                .setContent(data.content.replace("\\n", "\n").trim())
                                .setOnUpdateClickListener(new UpdateDialog.OnUpdateListener() {
                                    @Override
                                    public void onUpdateClick(Dialog dialog) {
                                        dialog.dismiss();
                                        startUpdateDownload(MainActivity.this, data);
                                    }
                                })
                                .setOnCancelClickListener(new UpdateDialog.OnCancelListener() {
                                    @Override
                                    public void onCancelClick(Dialog dialog) {
                                        dialog.dismiss();
                                        // Declining a forced update exits the app through
                                        // EXIT_ACTION.
                                        launchExit(activity);
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * 获取购物车开关，并保存
     */
    private void loadCartSwitch() {
        CartApi api = ApiClient.getRetrofit().create(CartApi.class);
        api.getCartSwitch()
                .compose(bindLifecycle())
                .compose(RxSchedulers.<CartSwitchResponse>io_main())
                .subscribe(new ZXSubscriber<CartSwitchResponse>() {
                    @Override
                    public void onNext(CartSwitchResponse response) {
                        super.onNext(response);
                        if (response != null) {
                            if (response.getCode() == 1) {
                                // Only a value of 1 sets a flag true; 0 or any other value sets it
                                // false. A response code other than 1 leaves both flags unchanged.
                                PaymentFlags.cartEnabled = response.cart_switch == 1;
                                PaymentFlags.unionCartEnabled = response.cart_switch_union == 1;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void loadUserInfo() {
        MallTabNavigator.getInstance().fetchUser(this, true, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                App.getInstance().setInfoComplete(data.is_complete());
                //引导选择角色
                if (data.getRole() == 0) {
                    NewChooseRoleAty.startChooseRole(MainActivity.this, data, 0);
                } else {

                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String vip_plus = gson.toJson(data.getVip_plus());
                    String getAllAchievement = gson.toJson(data.getGetAllAchievement());
                    // Each value is written through both set and save.
                    SpUtil.set(activity, "getAllAchievement", getAllAchievement);
                    SpUtil.set(activity, "user_id", data.getUser_id());
                    SpUtil.set(activity, PrefKeys.KEY_VIP_PLUS, vip_plus);
                    SpUtil.save(activity, "getAllAchievement", getAllAchievement);
                    SpUtil.save(activity, "user_id", data.getUser_id());
                    SpUtil.save(activity, PrefKeys.KEY_VIP_PLUS, vip_plus);

                    HashMap<String, Object> trackProfile = new HashMap<>(9);
                    trackProfile.put("id", data.getUser_id());
                    trackProfile.put("角色", data.getRoleStr());
                    // Empty strings are reported as "<null>"; other values pass through unchanged.
                    trackProfile.put("性别", "".equals(data.getGenderStr()) ? "<null>" : data.getGenderStr());
                    trackProfile.put("省份", "".equals(data.getProvince()) ? "<null>" : data.getProvince());
                    trackProfile.put("学校", "".equals(data.getSchool()) ? "<null>" : data.getSchool());
                    // Role 2 reports "<null>" for graduation year; every other role reports the
                    // stored year.
                    trackProfile.put("毕业时间", data.getRole() != 2 ? data.getGraduation_year() : "<null>");

                    AnalyticsTracker.instance.identifyUser(MainActivity.this, data.getUser_id(), trackProfile);
                    AnalyticsTracker.instance.login2(data.getUser_id());

                    // Push binding uses the user id, and results are only logged. A failure does
                    // not stop the app.
                    PushServiceFactory.getCloudPushService().bindAccount(data.getUser_id(), new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Logger2.info(className, "阿里推送 绑定帐号成功 -- info：" + s);
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            Logger2.info(className, "阿里推送 绑定帐号失败 -- errorcode:" + s + " -- errorMessage:" + s1);
                        }
                    });
                    PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Log.d(className, "阿里推送打开 成功");
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            Log.d(className, "阿里推送打开 失败 errorcode:" + s + " -- errorMessage:" + s1);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (null != t && null != t.getMessage()) {
                    Logger2.error(t.getMessage());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeEvent(Event event) {

        Log.d("MainActivity", "onEventBusCome event.getCode: " + event.getCode());
        if (null == event) {
            return;
        }
        switch (event.getCode()) {

            case C.EventCode.EC_10017:
                // Falls back to 100 when no theme is stored.
                int newTheme = SpUtil.get(activity, PrefKeys.KEY_CURRENT_THEME, 100);
                applyTheme(newTheme);
                break;

        }
    }

    private void applyTheme(int theme) {
        this.theme = theme;
        recreate();
    }


    /**
     * The first call only adds and shows. Later calls hide the old tab before showing the new one.
     * Fragments are added once, tagged by class name, then only hidden or shown.
     * commitAllowingStateLoss lets switches from async callbacks or sticky events commit after
     * state has been saved.
     */
    private void switchTab(TabType tabType) {
        if (!tabFragments.containsKey(tabType) || !tabViews.containsKey(tabType)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab == null) {
            currentTab = tabType;
            if (!tabFragments.get(currentTab).isAdded()) {
                transaction.add(R.id.content, tabFragments.get(currentTab), tabFragments.get(currentTab).getClass().getName());
            }
            transaction.show(tabFragments.get(currentTab)).commitAllowingStateLoss();
            tabViews.get(currentTab).setSelected(true);
        } else if (currentTab != tabType) {
            tabViews.get(currentTab).setSelected(false);
            tabViews.get(tabType).setSelected(true);
            transaction.hide(tabFragments.get(currentTab));
            currentTab = tabType;
            if (!tabFragments.get(currentTab).isAdded()) {
                transaction.add(R.id.content, tabFragments.get(currentTab), tabFragments.get(currentTab).getClass().getName());
            }
            transaction.show(tabFragments.get(currentTab)).commitAllowingStateLoss();
        }
        // Landing on User, or re-selecting it, restarts unread polling with an immediate fetch.
        if (currentTab == TabType.User) {
            startUnreadPolling();
        }


    }


    /**
     * 申请WRITE_EXTERNAL_STORAGE权限 外部存储
     */
    private void requestStorageAndDownload(final UpdateBean data) {
        com.permissionx.guolindev.PermissionX
                .init(this)
                .permissions("android.permission.WRITE_EXTERNAL_STORAGE")
                .onExplainRequestReason(new com.permissionx.guolindev.callback.ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(com.permissionx.guolindev.request.ExplainScope context, List<String> permissions) {
                        final PermissionRationaleDialog permissionRationaleDialog =
                                new PermissionRationaleDialog(activity, "权限申请", permissions);
                        permissionRationaleDialog.show();
                        permissionRationaleDialog.setNegativeText("取消").
                                setPositiveText("好的").
                                setNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View view) {
                                        permissionRationaleDialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                    }
                                });

                        if (permissions.size() != 0) {
                            permissionRationaleDialog.setContent(getString(R.string.permission_storage_update));
                        }

                        context.showRequestReasonDialog(permissionRationaleDialog);
                    }
                })
                .onForwardToSettings(new com.permissionx.guolindev.callback.ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(com.permissionx.guolindev.request.ForwardScope context, List<String> permissions) {
                        final PermissionRationaleDialog permissionDenyDialog =
                                new PermissionRationaleDialog(activity, "权限申请", permissions);
                        permissionDenyDialog.show();
                        permissionDenyDialog.setNegativeText("取消").
                                setPositiveText("设置").
                                setNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View view) {
                                        permissionDenyDialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                    }
                                });
                        if (permissions.size() != 0) {
                            permissionDenyDialog.setContent(getString(R.string.permission_storage_update));

                        }
                        context.showForwardToSettingsDialog(permissionDenyDialog);
                    }
                })
                .request(new com.permissionx.guolindev.callback.RequestCallback() {
                    @Override
                    public void onResult(boolean isAllGranted, List<String> granted, List<String> denied) {
                        // The download starts only when every requested permission is granted. A
                        // partial or full denial does nothing.
                        if (isAllGranted) {
                            UpdateService.startDownload(activity, data.url);
                        }
                    }
                });
    }



    @Override
    public void showGuide(View locationView, int guidePage) {
        showHighLightGuide(R.id.main_content, locationView, guidePage);
    }

    @Override
    public void hideGuide() {
        // Does nothing before the guide has been shown once.
        if (null != highLight) {
            highLight.remove();
        }
    }

    public class BottomTipPosition extends zhy.com.highlight.position.OnBaseCallback {
        public float offsetY;
        public float offsetX;

        public BottomTipPosition(float offsetY, float offsetX) {
            this.offsetY = offsetY;
            this.offsetX = offsetX;
        }

        @Override
        public void getPosition(float clickX, float clickY, RectF infoRect, HighLight.MarginInfo pos) {
            // Example: infoRect right 300, width 200, offsetX -50 gives leftMargin = 300 - 100 -
            // 50 = 150. With clickY 400, height 60 and offsetY 30, bottomMargin = 490.
            pos.leftMargin = infoRect.right - infoRect.width() / 2 + offsetX;
            pos.bottomMargin = clickY + infoRect.height() + offsetY;
        }
    }

    public class BelowTipPosition extends zhy.com.highlight.position.OnBaseCallback {
        public float offsetY;

        public BelowTipPosition(float offsetY) {
            this.offsetY = offsetY;
        }

        @Override
        public void getPosition(float clickX, float clickY, RectF infoRect, HighLight.MarginInfo pos) {
            // Example: infoRect top 100, height 44, offsetY 10 gives topMargin = 154. leftMargin is
            // always 0.
            pos.leftMargin = 0;
            pos.topMargin = infoRect.top + infoRect.height() + offsetY;
        }
    }

    /**
     * Draws a filled circle centred in info.rectF, with a radius of half the shorter side. A 80 × 60
     * rect gives radius 30.
     */
    public zhy.com.highlight.shape.BaseLightShape circleMaskStyle = new zhy.com.highlight.shape.BaseLightShape() {


        @Override
        public void drawShape(Bitmap bitmap, HighLight.ViewPosInfo info) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setAntiAlias(true);
            RectF rectF = info.rectF;
            canvas.drawCircle(rectF.left + rectF.width() / 2.0f, rectF.top + rectF.height() / 2.0f,
                    Math.min(rectF.width(), rectF.height()) / 2.0f, paint);
        }

        @Override
        public void resetRectF4Shape(RectF targetRect, float outSizeWidth, float outSizeHeight) {

        }
    };

    public static TabType getCurrentTab(MainActivity mainActivity) {
        return mainActivity.currentTab;
    }

    public static void launchLogout(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a receiver or other non-activity context start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(LOGOUT_ACTION);
        context.startActivity(intent);
    }

    public static Intent logoutIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP delivers to the existing instance through onNewIntent when one
        // is in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(LOGOUT_ACTION);
        return intent;
    }

    public static void launchMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void launchWithTab(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // from_activity is read only in onCreate, so it has no effect when an existing instance
        // receives the intent through onNewIntent.
        intent.putExtra("from_activity", tab);
        context.startActivity(intent);
    }

    public static void launchWithAction(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(action);
        context.startActivity(intent);
    }

    public static void triggerSignIn(MainActivity mainActivity) {
        mainActivity.triggerSignInSilently();
    }

    /**
     * Only one sign-in request runs at a time. A call made while signInProgress is true is
     * dropped, not queued. Both onNext and onError clear the flag, so the next call can go
     * through.
     */
    public void signIn(final boolean showErrorToast) {
        if (signInProgress) {
            return;
        }
        signInProgress = true;
        UserApi api = ApiClient.getRetrofit().create(UserApi.class);

        api.signIn()
                .compose(bindLifecycle())
                .compose(RxSchedulers.<SigninResponse>io_main())
                .subscribe(new ZXSubscriber<SigninResponse>() {
                    @Override
                    public void onNext(SigninResponse response) {
                        super.onNext(response);
                        signInProgress = false;
                        if (response != null) {
                            if (response.getCode() == 1) {
                                // Sums the protons from every award. With no awards the toast
                                // reads "质子 +0"; awards of 5 and 10 give "质子 +15".
                                int proton = 0;
                                if (response.awards != null) {
                                    for (Award item : response.awards) {
                                        proton += item.proton;
                                    }
                                }
                                Toast toast = new Toast(App.getInstance());
                                View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.layout_signin_success, null);
                                TextView text = view.findViewById(R.id.text1);
                                text.setText("质子 +" + proton);
                                toast.setView(view);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                MallTabNavigator.getInstance().fetchUser(activity, true);

                                TabUserFragmentNew tabUser = (TabUserFragmentNew) tabFragments.get(TabType.User);
                                tabUser.hideSignInCard();
                            } else {
                                if (showErrorToast) {
                                    App.getInstance().showIconToast(response.getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // With showErrorToast false the parent error handling is skipped entirely,
                        // so a silent sign-in fails without any message. The in-progress flag is
                        // still released.
                        if (showErrorToast) {
                            super.onError(e);
                        }
                        signInProgress = false;
                    }
                });
    }

    public static void triggerIdleInit(MainActivity mainActivity) {
        mainActivity.initOnIdle();
    }


    public static void triggerUnreadRefresh(MainActivity mainActivity) {
        mainActivity.refreshUnreadCount();
    }

    public static View getUnreadMsgTip(MainActivity mainActivity) {
        return mainActivity.unreadMsgTip;
    }

    public static Map getTabFragments(MainActivity mainActivity) {
        return mainActivity.tabFragments;
    }


    public static HighLight getHighLight(MainActivity mainActivity) {
        return mainActivity.highLight;
    }

    public static void triggerAdLoad(MainActivity mainActivity) {
        mainActivity.loadAdPopup();
    }


    public static void setGuideText(MainActivity mainActivity, View targetView, View tipView) {
        mainActivity.fillGuideTip(targetView, tipView);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onExerciseTabEvent(ExerciseEvent event) {
        switchTab(TabType.Exercise);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStudyEvent(FeatureFlag event) {
        switchTab(TabType.Study);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onExerciseEvent(ExerciseRefreshEvent event) {
        switchTab(TabType.Exercise);
    }

}
