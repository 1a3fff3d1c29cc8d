/*
 * Runs the recommendation overlay drawn over a class video player: a course list with add-to-cart,
 * an underlined link, a group-buy panel with a quota and a countdown, and question or result cards
 * that are passed to a callback. The constructor inflates the overlay into the phone or pad
 * container and hides all of it. startPolling then starts a handler loop that runs once a second,
 * compares the player position with each ad's time window and calls the show methods. Each show
 * method makes its panel visible, records the ad id in a state map and queues a delayed hide
 * message. Close buttons and hide messages collapse the overlay once its last panel is gone.
 * release or hideAll stops the timers, the pending messages and the polling loop.
 */
package app.live.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.im.MessageType23Data;
import com.melrato.app.bean.ldl.liveroom.LiveQuestion;
import com.melrato.app.bean.ldl.liveroom.QuestionType;
import com.melrato.app.videoplayer.aliyunplayer.AliyunLiveVideoView;
import com.melrato.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.CartApi;
import app.net.error.RxSchedulers;
import app.navigator.OnTitleClickListener;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.router.PageRouter;
import app.util.AnalyticsTracker;
import app.util.Counter;
import app.util.DateRangeFormatter;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import app.util.PriceFormatter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * 直播广告管理
 *
 */
public class LivePlayAdControl implements View.OnClickListener {

    // local
    private Context context;
    /**
     * The two possible parents of rootView. The overlay sits in one of them at a time, and
     * showOnPad and showOnPhone move it between them.
     */
    private FrameLayout padContainer, phoneContainer;
    private View rootView;
    private RecyclerView recyclerView;
    private ClassListAdapter adapter;
    /**
     * Set from the constructor and forced to false by startPolling. It selects the course-status
     * value in every analytics event and the third argument of the add-to-cart request.
     */
    private boolean isLive;
    /**
     * Starts true, is set true by showOnPhone and false by showOnPad. Analytics report full screen
     * ("是") when this flag is false, and the apply button calls backpress on the player only when
     * it is false.
     */
    private boolean isFullScreen;
    private String bigClassName, smallClassName;
    private String deviceType;
    private String sourceId;

    /**
     * Ads scanned by each refresh message. Each one's point and point plus duration are compared
     * with the player position divided by 1000.
     */
    private List<MessageType23Data> adList;
    /**
     * Rows shown by the adapter and indexed by the add-to-cart listener. It is replaced on each
     * showCartAd call and stays null until the first one.
     */
    private List<MessageType23Data.ClassListItem> classList;

    /**
     * Slide-out animation of the group-buy panel. It is kept so that release and the close button
     * can cancel it.
     */
    private TranslateAnimation unionAnimation;

    // timer
    private Subscription classSubscription, unionSubscription;

    //view
    private View closeButton1, closeButton2;
    private View cartView1, cartView2;
    private TextView linkTextView;

    private AliyunLiveVideoView liveVideoView;

    private ControlHandler handler;

    /**
     * Link and text of the current link ad, reused by the link-click analytics event.
     */
    private String linkUrl;
    private String recommendText;
    /**
     * Millisecond timestamps taken when the cart or link panel was shown. Analytics subtract them
     * from the current time to report how many seconds a panel stayed open.
     */
    private long cartShowTime;
    private long linkShowTime;
    /**
     * Captured from the union in showUnionAd and sent by the apply button as route parameters.
     */
    private int unionId;
    private int unionExpireTime;
    private String unionTitle;

    /**
     * Per ad id: absent means not yet shown, 1 means shown, 2 means closed by the user. Cart and
     * link ads share one entry per id. Polling shows an ad only when its state is absent, so an ad
     * is not shown again until clearClassStates empties the map.
     */
    private Map<Integer, Integer> classStates = new HashMap<>();
    /**
     * Per ad id, 1 once a question or data card has been shown. Polling uses it to hide that card
     * after the playback position leaves the ad's window.
     */
    private Map<Integer, Integer> questionStates = new HashMap<>();

    // 公开课组团部分
    private FrameLayout unionLayout;
    private StateButton applyButton;
    private TextView quotaText, unionTitleText, unionDiscountText;
    private CountdownView unionCountdown;
    private ImageView closeUnionButton;
    private Point screenSize;

    /**
     * Inflates the overlay, attaches it to the container that matches deviceType, looks up every
     * view and wires the click handlers. It starts with all panels hidden and creates the handler
     * that holds this control and questionCard only weakly.
     */
    public LivePlayAdControl(Context context, String deviceType, boolean isLive, String bigClassName, String smallClassName, FrameLayout padContainer, FrameLayout phoneContainer, String sourceId, LiveQuestionCard questionCard) {
        this.context = context;
        this.deviceType = deviceType;
        this.isLive = isLive;
        this.bigClassName = bigClassName;
        this.smallClassName = smallClassName;
        this.padContainer = padContainer;
        this.phoneContainer = phoneContainer;
        this.sourceId = sourceId;
        this.isFullScreen = true;

        // Inflated with no parent, so layout params are set explicitly below before the view is
        // added.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_live_play_ad, null);

        if ("phone".equals(deviceType)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rootView.setLayoutParams(params);
            phoneContainer.addView(rootView);
        } else {
            Point point = DeviceUtils.getScreenSize();
            // A non-phone device gets 40% of the screen width, aligned to the bottom. For example,
            // a 2000-pixel-wide screen gives an 800-pixel overlay.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(point.x * 0.4f), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            rootView.setLayoutParams(params);
            padContainer.addView(rootView);
        }

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ClassListAdapter();
        recyclerView.setAdapter(adapter);

        closeButton1 = rootView.findViewById(R.id.iv_close1);
        closeButton2 = rootView.findViewById(R.id.iv_close2);
        cartView1 = rootView.findViewById(R.id.cartView1);
        cartView2 = rootView.findViewById(R.id.cartView2);
        linkTextView = rootView.findViewById(R.id.text1);

        closeButton1.setOnClickListener(this);
        closeButton2.setOnClickListener(this);
        linkTextView.setOnClickListener(this);

        unionLayout = rootView.findViewById(R.id.fl_union);
        quotaText = rootView.findViewById(R.id.tv_quota);
        unionTitleText = rootView.findViewById(R.id.tv_union_title);
        unionDiscountText = rootView.findViewById(R.id.tv_union_discount);
        unionCountdown = rootView.findViewById(R.id.cv_union_time);
        applyButton = rootView.findViewById(R.id.btn_apply);
        closeUnionButton = rootView.findViewById(R.id.iv_close_union);
        closeUnionButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // Every panel and the root start hidden. Only the show methods make them visible.
        cartView1.setVisibility(View.GONE);
        cartView2.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        unionLayout.setVisibility(View.GONE);

        // Created last because its messages reach back into the views found above.
        handler = new ControlHandler(this, questionCard);
    }

    /**
     * Stores the player and the ad list and treats the session as playback. It then sends the
     * first refresh message, which handles the ads and re-queues itself every second until release
     * removes it.
     */
    public void startPolling(AliyunLiveVideoView liveVideoView, List<MessageType23Data> adList) {
        this.isLive = false;
        this.liveVideoView = liveVideoView;
        this.adList = adList;
        handler.obtainMessage(MSG_REFRESH_AD).sendToTarget();
    }

    /**
     * Stops timers, animation and all pending messages through release, then hides each panel and
     * the root. The state maps are kept.
     */
    public void hideAll() {
        release();
        cartView1.setVisibility(View.GONE);
        cartView2.setVisibility(View.GONE);
        unionLayout.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message, including the self-repeating
     * refresh. Polling therefore stays stopped until startPolling is called again. Views keep
     * their current visibility.
     */
    public void release() {
        cancelUnionTimer();
        cancelClassTimer();
        if (unionAnimation != null) {
            unionAnimation.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The view is removed from both containers before it is added, because Android refuses to add
     * a view that already has a parent.
     */
    public void showOnPad() {
        padContainer.removeView(rootView);
        phoneContainer.removeView(rootView);
        padContainer.addView(rootView);

        Point point = DeviceUtils.getScreenSize();
        // 45% of the screen width with a 40dp bottom margin, for example 900 pixels on a
        // 2000-pixel-wide screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(point.x * 0.45f), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.bottomMargin = DensityUtils.dp(40);
        rootView.setLayoutParams(params);
        isFullScreen = false;
    }

    /**
     * On a pad device the view goes back into the pad container with its current layout params.
     * Otherwise it gets full width in the phone container.
     */
    public void showOnPhone() {
        padContainer.removeView(rootView);
        phoneContainer.removeView(rootView);

        if ("pad".equals(deviceType)) {
            padContainer.addView(rootView);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rootView.setLayoutParams(params);
            phoneContainer.addView(rootView);
        }
        isFullScreen = true;
    }

    /**
     * Clears only the cart and link states, so polling can show those ads again. Question states
     * are kept.
     */
    public void clearClassStates() {
        classStates.clear();
    }

    /**
     * Shows the link panel and marks the ad as shown. It schedules an auto-hide when duration, in
     * seconds, is positive, and sends a link-shown analytics event.
     */
    public void showLinkAd(int adId, String title, String url, int duration) {
        recommendText = title;
        linkUrl = url;
        // The title is wrapped in an underline tag and rendered as HTML.
        linkTextView.setText(Html.fromHtml(String.format("<u>%s</u>", recommendText)));
        // The ad id is stored on the text view so that the link close button can mark this ad as
        // closed.
        linkTextView.setTag(adId);
        classStates.put(adId, 1);
        rootView.setVisibility(View.VISIBLE);
        cartView2.setVisibility(View.VISIBLE);

        // duration is in seconds and becomes a millisecond delay, so 15 gives 15000. An earlier
        // pending hide is removed, so only the latest timeout applies. Zero or less leaves the
        // panel up until it is closed.
        if (duration > 0) {
            handler.removeMessages(MSG_HIDE_CART2);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CART2, duration * 1000);
        }

        linkShowTime = System.currentTimeMillis();

        Map<String, Object> params = new HashMap<>();
        params.put("是否登录", "是");
        params.put("课程状态", isLive ? "直播" : "回放");
        params.put("所在大课", bigClassName);
        params.put("所在小课", smallClassName);
        params.put("推荐文案", title);
        params.put("推荐链接", url);

        AnalyticsTracker.instance.trackEvent(context, "直播_推荐_链接_弹出", params);
    }

    /**
     * Replaces the course list, shows the cart panel, marks the ad as shown and schedules its
     * auto-hide. It then reports the course count and the joined course subjects to analytics.
     */
    public void showCartAd(int adId, List<MessageType23Data.ClassListItem> classList, int duration) {
        rootView.setVisibility(View.VISIBLE);
        cartView1.setVisibility(View.VISIBLE);
        cartView1.setTag(adId);
        classStates.put(adId, 1);
        this.classList = classList;
        // Rebinds every row, because the whole list object has just been replaced.
        adapter.notifyDataSetChanged();

        if (duration > 0) {
            handler.removeMessages(MSG_HIDE_CART1);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CART1, duration * 1000);
        }

        cartShowTime = System.currentTimeMillis();

        Map<String, Object> params = new HashMap<>();
        params.put("是否登录", "是");
        params.put("课程状态", isLive ? "直播" : "回放");
        params.put("课程数量", classList.size());

        // Joins the subjects with semicolons and no trailing separator. For example, subjects "A"
        // and "B" become "A;B".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < classList.size(); i++) {
            MessageType23Data.ClassListItem item = classList.get(i);
            stringBuilder.append(item.getSubject());
            if (i < classList.size() - 1) {
                stringBuilder.append(";");
            }
        }
        params.put("推荐课程", stringBuilder.toString());
        params.put("所在大课", bigClassName);
        params.put("所在小课", smallClassName);

        AnalyticsTracker.instance.trackEvent(context, "直播_推荐_课程_弹出", params);
    }

    /**
     * Only records the question state and schedules MSG_HIDE_QUESTION. The card itself is shown by
     * the refresh message through the callback.
     */
    public void showQuestionAd(int adId, LiveQuestion liveQuestion, int duration) {
        questionStates.put(adId, 1);
        if (duration > 0) {
            handler.removeMessages(MSG_HIDE_QUESTION);
            handler.sendEmptyMessageDelayed(MSG_HIDE_QUESTION, duration * 1000);
        }
    }

    /**
     * Like showQuestionAd, but it schedules MSG_HIDE_DATA_AD, which hides only the result view.
     */
    public void showDataAd(int adId, MessageType23Data resultData, int duration) {
        questionStates.put(adId, 1);
        if (duration > 0) {
            handler.removeMessages(MSG_HIDE_DATA_AD);
            handler.sendEmptyMessageDelayed(MSG_HIDE_DATA_AD, duration * 1000);
        }
    }

    public void showUnionAd(AliyunLiveVideoView liveVideoView, MessageType23Data.Union union, int duration) {
        // Both earlier timers are cancelled first, so a repeated call never leaves two intervals
        // updating the same views.
        if (classSubscription != null) {
            classSubscription.unsubscribe();
            classSubscription = null;
        }

        if (unionSubscription != null) {
            unionSubscription.unsubscribe();
            unionSubscription = null;
        }

        this.liveVideoView = liveVideoView;

        rootView.setVisibility(View.VISIBLE);
        unionLayout.setVisibility(View.VISIBLE);

        // The quota line and its shrinking timer appear only when the quota is positive. Otherwise
        // the line is hidden.
        if (union.getUnionQuota() > 0) {
            quotaText.setVisibility(View.VISIBLE);
            quotaText.setText("还剩" + union.getUnionQuota() + "个名额");

            // Every 10 seconds, on the schedulers supplied by RxSchedulers, the displayed quota is
            // lowered.
            classSubscription = Observable.interval(10, TimeUnit.SECONDS).compose(RxSchedulers.applySchedulers()).subscribe(new Observer<Long>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    cancelClassTimer();
                }

                @Override
                public void onNext(Long aLong) {
                    // Once the quota is 10 or less, the timer stops without changing it.
                    if (union.getUnionQuota() <= 10) {
                        cancelClassTimer();
                        return;
                    }

                    // The quota drops by the counter's next value and is written back into the
                    // union. For example, a quota of 25 and a value of 4 show 21 remaining.
                    union.setUnionQuota(union.getUnionQuota() - Counter.INSTANCE.nextValue().intValue());
                    quotaText.setText("还剩" + union.getUnionQuota() + "个名额");

                    // Stops as soon as a decrease lands in 6 to 10. For example, 13 minus 4 gives
                    // 9 and ends the timer.
                    if (union.getUnionQuota() >= 6 && union.getUnionQuota() <= 10) {
                        cancelClassTimer();
                    }
                }
            });
        } else {
            quotaText.setVisibility(View.GONE);
        }

        unionTitleText.setText(union.getUnionInfo().getUnionTemplate().getUnionTypeContent());
        unionDiscountText.setText(union.getUnionInfo().getDiscountContent());
        // Shows the full duration before the first one-second tick arrives.
        unionCountdown.updateShow(DateRangeFormatter.format(union.getUnionDuration()));

        // 倒计时：每秒发出剩余秒数
        unionSubscription = Observable.interval(1, TimeUnit.SECONDS).take(union.getUnionDuration()).map(new Func1<Long, Long>() {
            @Override
            public Long call(Long aLong) {
                // take limits the ticks to the duration, and the map turns each tick index into
                // the seconds left. For a duration of 3, ticks 0, 1 and 2 emit 2, 1 and 0.
                return union.getUnionDuration() - aLong - 1;
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                cancelUnionTimer();
            }

            @Override
            public void onNext(Long aLong) {
                unionCountdown.updateShow(DateRangeFormatter.format(aLong));
                // Reaching zero unsubscribes at once and clears the field, so close and hide calls
                // later find no timer.
                if (aLong == 0L) {
                    cancelUnionTimer();
                }
            }
        });

        // Kept for the apply button, which passes them to the union detail route.
        unionId = union.getUnionId();
        unionExpireTime = union.getExpireTime();
        unionTitle = union.getUnionInfo().getUnionTemplate().getUnionTypeContent();

        // The auto-hide goes through MSG_HIDE_UNION, which slides the panel out instead of hiding
        // it at once.
        if (duration > 0) {
            handler.removeMessages(MSG_HIDE_UNION);
            handler.sendEmptyMessageDelayed(MSG_HIDE_UNION, duration * 1000);
        }
    }

    /**
     * Hides the root only when the cart, link and union panels are all gone. Question and result
     * cards are not part of this check.
     */
    private void hideRootIfEmpty() {
        if (cartView1.getVisibility() == View.GONE && cartView2.getVisibility() == View.GONE && unionLayout.getVisibility() == View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    private void startUnionAnimation() {
        // Moves horizontally from the current translation to -1000 pixels over 500 ms and keeps
        // the vertical position.
        unionAnimation = new TranslateAnimation(unionLayout.getTranslationX(), - 1000, unionLayout.getTranslationY(), unionLayout.getTranslationY());
        unionAnimation.setDuration(500);
        unionLayout.startAnimation(unionAnimation);

        unionAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not move the view for good, so the panel is hidden at the
                // end to keep it from reappearing at its old place.
                unionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Nulls the field after unsubscribing, so repeated calls and the null checks elsewhere see
     * that no timer is running.
     */
    private void cancelClassTimer() {
        if (classSubscription != null) {
            classSubscription.unsubscribe();
            classSubscription = null;
        }
    }

    private void cancelUnionTimer() {
        if (unionSubscription != null) {
            unionSubscription.unsubscribe();
            unionSubscription = null;
        }
    }

    /**
     * Called by a row's cart icon. It adds that course to the cart and, on success, marks the row
     * as in the cart and logs the add.
     */
    private OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            MessageType23Data.ClassListItem item = classList.get(position);

            // The goods id is wrapped in brackets, so id 42 is sent as "[42]". The third argument
            // is 1 for live and 2 otherwise.
            ApiClient.getRetrofit().create(CartApi.class).addGoodsToCart("[" + item.getGoods_id() + "]", 1, isLive ? 1 : 2, sourceId)
                    .compose(RxSchedulers.<ApiResponse>applySchedulers())
                    .subscribe(new ZXSubscriber<ApiResponse>() {
                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            super.onNext(apiResponse);
                            // A null response is ignored after the base subscriber has handled it.
                            if (apiResponse == null) {
                                return;
                            }

                            // Code 1 means success. Only that row is refreshed, which swaps in the
                            // disabled cart icon.
                            if (apiResponse.getCode() == 1) {
                                item.setCart_exist(true);
                                adapter.notifyItemChanged(position);
                                App.getInstance().showToast("加入购课单成功");

                                Map<String, Object> params = new HashMap<>();
                                params.put("课程状态", isLive ? "直播" : "回放");
                                params.put("所在大课", bigClassName);
                                params.put("所在小课", smallClassName);
                                params.put("加购课程", item.getSubject());
                                // Whole seconds since the cart panel appeared. For example, 12,700
                                // ms elapsed gives 12.
                                params.put("加购时间", (System.currentTimeMillis() - cartShowTime) / 1000);
                                params.put("是否全屏", !isFullScreen ? "是" : "否");
                                AnalyticsTracker.instance.trackEvent(context, "直播_推荐_课程_加购成功", params);
                            } else {
                                // Any other code shows the message returned by the server.
                                App.getInstance().showToast(apiResponse.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    };

    /**
     * Handles the apply, link, union-close and two panel-close buttons, then passes every click to
     * the analytics helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                // In the mode where isFullScreen is false, the player's backpress is called before
                // routing to the detail page.
                if (!isFullScreen && liveVideoView != null) {
                    liveVideoView.backpress();
                }

                Map<String, Object> params = new HashMap<>();
                Map<String, Object> unionParams = new HashMap<>();
                unionParams.put("unionId", unionId);
                unionParams.put("unionTitle", unionTitle);
                unionParams.put("expireTime", unionExpireTime);
                // The union values travel as a nested map under the key "parmars", spelled as
                // here.
                params.put("parmars", unionParams);
                params.put("goodsType", 2);
                params.put("from", 0);
                PageRouter.route(context, PageRouter.ROUTES.get("unionClassDetail"), params);
                break;
            case R.id.text1:
                // Only URLs starting with "http" open in the in-app browser, which also covers
                // "https". The click event is logged whenever a link is set.
                if (linkUrl != null) {
                    if (linkUrl.startsWith("http")) {
                        BrowerActivity.launch(context, linkUrl);
                    }

                    Map<String, Object> linkParams = new HashMap<>();
                    linkParams.put("是否登录", "是");
                    linkParams.put("课程状态", isLive ? "直播" : "回放");
                    linkParams.put("所在大课", bigClassName);
                    linkParams.put("所在小课", smallClassName);
                    linkParams.put("推荐文案", recommendText);
                    linkParams.put("推荐链接", linkUrl);

                    AnalyticsTracker.instance.trackEvent(context, "直播_推荐_链接_点击", linkParams);
                }
                break;

            case R.id.iv_close_union:
                // Stops the countdown and any slide-out, hides the panel at once and removes the
                // pending auto-hide, so it cannot slide a panel that is already closed.
                cancelUnionTimer();
                if (unionAnimation != null) {
                    unionAnimation.cancel();
                }
                unionLayout.setVisibility(View.GONE);
                hideRootIfEmpty();
                handler.removeMessages(MSG_HIDE_UNION);

                break;
            case R.id.iv_close1:
                // Closing sets the ad's state to 2, so polling will not show it again. The pending
                // auto-hide is dropped.
                cartView1.setVisibility(View.GONE);
                hideRootIfEmpty();

                if (cartView1.getTag() != null) {
                    int adId = (int) cartView1.getTag();
                    classStates.put(adId, 2);
                }

                handler.removeMessages(MSG_HIDE_CART1);

                Map<String, Object> clickParams = new HashMap<>();
                clickParams.put("课程状态", isLive ? "直播" : "回放");
                clickParams.put("课程数量", classList.size());
                // Lifetime in whole seconds. For example, shown at 10,000 ms and closed at 25,500
                // ms gives 15.
                clickParams.put("存活时间", (System.currentTimeMillis() - cartShowTime) / 1000);
                clickParams.put("是否全屏", !isFullScreen ? "是" : "否");

                AnalyticsTracker.instance.trackEvent(context, "直播_推荐_叉掉课程_点击", clickParams);
                break;
            case R.id.iv_close2:
                // Same as the cart close, but it uses the id stored on the link text and the
                // link's own show time.
                cartView2.setVisibility(View.GONE);
                hideRootIfEmpty();

                if (linkTextView.getTag() != null) {
                    int adId = (int) linkTextView.getTag();
                    classStates.put(adId, 2);
                }

                handler.removeMessages(MSG_HIDE_CART2);

                Map<String, Object> clickLinkParams = new HashMap<>();
                clickLinkParams.put("课程状态", isLive ? "直播" : "回放");
                clickLinkParams.put("存活时间", (System.currentTimeMillis() - linkShowTime) / 1000);
                clickLinkParams.put("是否全屏", !isFullScreen ? "是" : "否");

                AnalyticsTracker.instance.trackEvent(context, "直播_推荐_叉掉链接_点击", clickLinkParams);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static final String TAG = "LivePlayAdControl";

    /**
     * Handler message codes, all distinct. Each hide code is removed before it is re-sent, so
     * there is at most one pending message per code.
     */
    public static final int MSG_HIDE_CART1 = 1;
    public static final int MSG_HIDE_CART2 = 2;
    public static final int MSG_REFRESH_AD = 3;
    public static final int MSG_HIDE_QUESTION = 4;
    public static final int MSG_HIDE_DATA_AD = 5;
    public static final int MSG_HIDE_UNION = 6;

    /**
     * Static handler holding only weak references, so queued messages do not keep the control or
     * the question card alive.
     */
    public static class ControlHandler extends Handler {

        private WeakReference<LiveQuestionCard> adCallbackRef;
        private WeakReference<LivePlayAdControl> activityRef;

        /**
         * Leaves adCallbackRef null. The outer constructor uses the two-argument form, which sets
         * the callback that the question and result messages call.
         */
        public ControlHandler(LivePlayAdControl activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public ControlHandler(LivePlayAdControl activity, LiveQuestionCard adCallback) {
            this.activityRef =  new WeakReference<>(activity);
            this.adCallbackRef = new WeakReference<>(adCallback);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the control has been garbage collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE_CART1:
                    activityRef.get().cartView1.setVisibility(View.GONE);
                    activityRef.get().hideRootIfEmpty();
                    break;
                case MSG_HIDE_CART2:
                    activityRef.get().cartView2.setVisibility(View.GONE);
                    activityRef.get().hideRootIfEmpty();
                    break;

                // Scans every ad. Inside its window it shows any cart, link or question part not
                // yet shown. Outside it, it hides a question that is still marked shown. It then
                // re-queues itself for one second later.
                case MSG_REFRESH_AD:
                    if (activityRef.get().adList != null && activityRef.get().liveVideoView != null) {
                        for (MessageType23Data item : activityRef.get().adList) {
                            long point = item.getPoint();
                            long end = point + item.getDuration();
                            long currentPosition = activityRef.get().liveVideoView.getCurrentPosition() / 1000;

                            Log.d(TAG, String.format("point=%s, end=%s, currentPos=%s", point, end, currentPosition));

                            // The window is inclusive at both ends. For example, point 100 and
                            // duration 30 match positions 100 through 130.
                            if (currentPosition >= point && currentPosition <= end) {
                                long remaining = end - currentPosition;
                                int duration = 0;
                                // Anything shown gets at least 10 seconds. Position 125 in that
                                // example leaves 5 and becomes 10, while position 110 leaves 20.
                                if (remaining < 10) {
                                    duration = 10;
                                } else {
                                    duration = (int)remaining;
                                }

                                int adId = item.getId();

                                // An id missing from the map counts as state 0, which means not
                                // yet shown.
                                int adState = 0;
                                if (activityRef.get().classStates.containsKey(adId))
                                    adState = activityRef.get().classStates.get(adId);

                                int questionState = 0;
                                if (activityRef.get().questionStates.containsKey(adId))
                                    questionState = activityRef.get().questionStates.get(adId);

                                // Cart and link both test the adState read before either call, so
                                // an ad carrying both shows both in the same pass.
                                if (item.getClass_list().size() > 0 && adState == 0) {
                                    activityRef.get().showCartAd(adId, item.getClass_list(), duration);
                                }

                                if (item.getLink().size() > 0 && adState == 0) {
                                    activityRef.get().showLinkAd(adId, item.getLink().get(0).getTitle(), item.getLink().get(0).getUrl(), duration);
                                }

                                if (item.getQuestion().size() > 0 && questionState == 0) {
                                    LiveQuestion liveQuestion = item.getQuestion().get(0);
                                    // A question with an answer goes to the question card. Any
                                    // other type shows the ad's flow statistics as a result.
                                    if (liveQuestion.getType() == QuestionType.type.hasAnswer) {
                                        adCallbackRef.get().showQuestion(liveQuestion, true);
                                        activityRef.get().showQuestionAd(adId, liveQuestion, duration);
                                    } else {
                                        adCallbackRef.get().showFlowStatistic(item);
                                        activityRef.get().showDataAd(adId, item, duration);
                                    }
                                }
                            } else {
                                int adId = item.getId();
                                int questionState = 0;
                                if (activityRef.get().questionStates.containsKey(adId))
                                    questionState = activityRef.get().questionStates.get(adId);

                                // Only a question still marked 1 is hidden when the position falls
                                // outside its window.
                                if (item.getQuestion().size() > 0 && questionState == 1) {
                                    LiveQuestion liveQuestion = item.getQuestion().get(0);
                                    if (liveQuestion.getType() == QuestionType.type.hasAnswer) {
                                        adCallbackRef.get().hideQuestionCard();
                                        // Duration 1 queues the matching hide message one second
                                        // later. The state stays 1.
                                        activityRef.get().showQuestionAd(adId, liveQuestion, 1);
                                    } else {
                                        adCallbackRef.get().hideResult();
                                        activityRef.get().showDataAd(adId, item, 1);
                                    }
                                }
                            }
                        }
                    }

                    // Removing before sending keeps a single pending refresh, even if startPolling
                    // queued another one.
                    removeMessages(MSG_REFRESH_AD);
                    sendEmptyMessageDelayed(MSG_REFRESH_AD, 1000);
                    break;

                case MSG_HIDE_QUESTION:
                    // Clears both the question card and any result view.
                    adCallbackRef.get().hideQuestionCard();
                    adCallbackRef.get().hideResult();
                    activityRef.get().hideRootIfEmpty();
                    break;

                case MSG_HIDE_DATA_AD:
                    adCallbackRef.get().hideResult();
                    activityRef.get().hideRootIfEmpty();
                    break;

                case MSG_HIDE_UNION:
                    // Stops both timers, then starts the slide-out. hideRootIfEmpty runs right
                    // away, while the union panel is still visible until the animation ends.
                    activityRef.get().cancelUnionTimer();
                    activityRef.get().cancelClassTimer();
                    activityRef.get().startUnionAnimation();
                    activityRef.get().hideRootIfEmpty();
                    break;
            }
        }
    }

    /**
     * Inner class, so it reads the control's current classList and shares its itemClickListener.
     */
    public class ClassListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_ad, parent, false);
            ItemViewHolder holder = new ItemViewHolder(rootView);
            holder.clickListener = itemClickListener;
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // Returns without binding when no list is set, although getItemCount already reports 0
            // in that case.
            if (classList == null) {
                return;
            }

            MessageType23Data.ClassListItem item = classList.get(position);

            holder.titleText.setText(item.getSubject());
            // Courses already in the cart get a disabled icon with the greyed image, so their
            // click does nothing.
            holder.cartIcon.setEnabled(!item.isCart_exist());
            holder.cartIcon.setImageResource(item.isCart_exist() ? R.drawable.icon_live_ad_cart_disable : R.drawable.icon_live_ad_cart);
            // The price is cast to long before formatting, so any fractional part is dropped.
            holder.priceText.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format((long) item.getPrice()));
        }

        @Override
        public int getItemCount() {
            return classList == null ? 0 : classList.size();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView priceText;
        public TextView titleText;
        public ImageView cartIcon;
        public OnTitleClickListener clickListener;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            priceText = itemView.findViewById(R.id.tv_price);
            titleText = itemView.findViewById(R.id.tv_title);
            cartIcon = itemView.findViewById(R.id.cartView);
            // Only the cart icon is clickable, not the whole row.
            cartIcon.setOnClickListener(this);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            float boundary = DensityUtils.dp(4);
            // Eight values form the x and y radius pairs of the four corners, all 4dp, on a white
            // background.
            drawable.setCornerRadii(new float[]{boundary, boundary, boundary, boundary, boundary, boundary, boundary, boundary});
            itemView.setBackground(drawable);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                // Forwards the adapter position, which the listener uses as an index into
                // classList.
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
