/*
 * Shows one course's detail page and drives its purchase actions. onCreate reads classId and
 * courseType, wires the views, then loadClass zips the class detail and its group-buying info into
 * one result. For a live course, renderClassDetail fills the header, teachers and three tab pages,
 * and picks one bottom-bar layout from flags it computes: group buying, own group, joint signup,
 * booked or bought. Any other course type is handed to OfflineClassDetailBinder. Clicks registered
 * on the activity pass a login check in onClick; signing up builds an OrderGroup for the
 * order-confirm page, and group-deadline countdown timers are kept in fields and cancelled on each
 * re-render and in onDestroy.
 */
package com.melrato.app.activity.live.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.live.signup.subclass_list.LiveClassDetailAdapter;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.payment.order.OrderConfirmAty;
import com.melrato.app.activity.payment.order.ShoppingCartAty;
import com.melrato.app.activity.payment.order.UnionActivity;
import com.melrato.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.melrato.app.activity.payment.order.order_list.OrderListAty2;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.cart.CartCountResponse;
import com.melrato.app.bean.cart.Teachers_info;
import com.melrato.app.bean.class_label.ClassLabel;
import com.melrato.app.bean.class_label.LiveClassLabelResponse;
import com.melrato.app.bean.class_label.LiveLabel;
import com.melrato.app.bean.class_label.LiveLabelGroup;
import com.melrato.app.bean.class_label.LiveLabelSubGroup;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.live.LiveGroupInfoResponse;
import com.melrato.app.bean.live.new_api.LiveClassInfo;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.offline.GroupInfoResponse;
import com.melrato.app.bean.offline.GroupItem;
import com.melrato.app.bean.offline.OfflineClassInfo;
import com.melrato.app.bean.offline.OfflineOrderResponse;
import com.melrato.app.bean.order.OrderCreateItem;
import com.melrato.app.bean.order.OrderCreateProductInfo;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.ZXIndicatorTitleView;
import com.melrato.app.widget.dialog.GroupShareDialog;
import com.melrato.app.widget.dialog.OfflineCourseFormDialog;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.UMShareAPI;

import app.api.CartApi;
import app.api.LiveApi;
import app.api.OrderApi;
import app.config.PrefKeys;
import app.net.error.RxSchedulers;
import app.demo.live.LiveClassRepository;
import app.demo.offline.OfflineClassRepository;
import app.router.PageRouter;
import base.common.app.feature.course.offline.GroupCountdownTimer;
import app.live.offline.detail.OfflineClassDetailBinder;
import payment.popup.PaymentFlags;
import app.order.detail2.OrderGroup;
import app.order.detail2.OrderItem;
import app.navigator.OnTitleClickListener;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.subject.SubjectRepository;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.network.response.OfflineCacheResponse;
import app.ui.address.CloseablePanel;
import app.util.AnalyticsTracker;
import app.util.ClickSpanFactory;
import app.util.DateRangeFormatter;
import app.util.DensityUtils;
import app.util.HighlightSpan;
import app.util.PriceFormatter;
import app.util.SpUtil;
import app.util.SpanBuilder;
import app.util.StyledText;
import app.util.ThemeColorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

/**
 * 课程详情页.
 */
public class LiveClassDetailAty extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Used only as the tag of the debug log written when a teacher is tapped.
     */
    public final String TAG = LiveClassDetailAty.class.getSimpleName();

    /**
     * Serves the views held in pageHolders; created in initViews but attached to contentPager only
     * at the end of renderClassDetail, once all three holders exist.
     */
    public ClassDetailPagerAdapter pagerAdapter;
    /**
     * Group-info response from the live branch of loadClass; its user group and its list of open
     * groups decide the group buttons, the share text and the open-group list in
     * renderClassDetail.
     */
    public LiveGroupInfoResponse liveGroupInfoResponse;
    /**
     * Required: onCreate finishes at once when it is empty. It is reused by every reload,
     * including the EC_10011 refresh event and a successful booking.
     */
    public String classId;
    /**
     * '直播' selects the live path. Any other value goes to the in-person branch in loadClass and
     * submitSignup, while showGroupShareDialog treats only '面授' as in-person and everything else
     * as live.
     */
    public String courseType;
    /**
     * Live course detail. It stays null on the in-person path, so the click handlers use null
     * checks on it and on offlineClassInfo to tell the two paths apart.
     */
    public LiveClassInfo liveClassInfo;
    public TitleBar titleBar;
    public TextView nameView;
    public ImageView stateIcon;
    public TextView descView;
    public TextView cityView;
    public FlexboxLayout labelContainer;
    public TextView timeView;
    public SuperTextView progressView;
    public RecyclerView teachersRecyclerView;
    public TextView priceView;
    public TextView restView;
    public View contentContainer;
    public View emptyView;
    public ViewPager contentPager;
    public MagicIndicator tabIndicator;
    /**
     * Tab titles in page order. The pager adapter and the tab navigator both take their counts
     * from this array, so it has to line up with the three holders renderClassDetail puts into
     * pageHolders; index 2 is replaced with '团购须知' when group buying is on.
     */
    public String[] tabTitles = new String[]{"课程详情", "课程章节", "常见问题"};
    /**
     * The four theme colors are resolved in initViews from theme attributes with a color-resource
     * fallback; the tab titles, the indicator and buildPriceText read them, so they have to be set
     * before any price text is built.
     */
    public int brandColor;
    public int textThirdColor;
    public int titleTextColor;
    public int dangerColor;
    /**
     * Rebuilt on every bindTeachers call; teacherClickListener looks up the tapped teacher in this
     * adapter's list by position.
     */
    public TeacherAdapter teacherAdapter;
    public ClassInfoAdapter classInfoAdapter;
    /**
     * Sub-class (chapter) list adapter. Its mode argument is 1 for free courses and 0 for paid
     * ones, and the deprecated submitLiveOrder reads its unpaid count and totals.
     */
    public LiveClassDetailAdapter subClassAdapter;
    /**
     * Every bottom-bar branch in renderClassDetail shows exactly one of normalActionsView and
     * groupActionsView and hides the other.
     */
    public View normalActionsView;
    public View groupActionsView;
    public TextView leftTimesView;
    public SuperTextView bookingButton;
    public SuperTextView addToCartButton;
    public SuperTextView signupButton;
    public View bottomView;
    public View cartView;
    public SuperTextView cartCountView;
    public SuperTextView originalSignupButton;
    public SuperTextView groupSignupButton;
    public SuperTextView groupShareButton;
    public SuperTextView groupSignupNowButton;
    public SuperTextView groupPayButton;
    public SuperTextView signupButton2;
    public SuperTextView offlineSignupButton;

    /**
     * Container of the full open-group panel. tv_more_group opens it and fl_group_dialog_dismiss
     * closes it, both through onClick.
     */
    public FrameLayout groupDialogContainer;
    public CloseablePanel groupDialogHelper;
    /**
     * Labels matched in parseLiveLabels and drawn by refreshLabelViews; renderClassDetail clears
     * the list before a new render.
     */
    public List<ClassLabel> classLabels = new ArrayList<>();
    /**
     * Holders in tab order: class info, chapters, then FAQ. ClassDetailPagerAdapter indexes this
     * list with the pager position.
     */
    public List<ClassInfoDetailHolder> pageHolders = new ArrayList<>();
    /**
     * Second copies of every open-group row, built only when there is more than one group; they
     * are handed to the group panel.
     */
    public List<View> groupViews = new ArrayList<>();
    public View moreGroupView;
    public LinearLayout groupItemsContainer;
    public LinearLayout groupTitleContainer;
    public long lastUpdateTime;
    /**
     * Created lazily on the first show and reused by every later load.
     */
    public ZXProgressFragDialog progressDialog;
    /**
     * Kept in a field so onDestroy can dismiss it if the page closes while the form is open.
     */
    public OfflineCourseFormDialog courseFormDialog;
    public GroupInfoResponse offlineGroupInfo;
    public OfflineClassInfo offlineClassInfo;
    /**
     * A new binder is created on every in-person load, and this activity is passed to it.
     */
    public OfflineClassDetailBinder offlineGroupController;
    public List<CountDownTimer> countDownTimers;//有可能有多个拼团时间
    /**
     * Group and joint-signup flags are computed in renderClassDetail and read later by
     * buildPriceText, by the FAQ page choice and by the click handlers. isJointSignup sends the
     * add-to-cart button to the joint-signup screen instead of the cart request.
     */
    public boolean isGroupEnabled;
    public boolean hasUserGroup;
    public boolean isGroupEnded;
    public boolean isJointSignup;
    /**
     * The single countdown shown in the bottom bar; startGroupCountdown cancels and replaces it,
     * unlike the per-row timers kept in countDownTimers.
     */
    public CountDownTimer groupCountDownTimer;
    /**
     * Bought and total chapter counts for a paid live course. They are set in renderClassDetail
     * and used for the remaining-chapters button texts.
     */
    public int buySubCount = 0;
    /**
     * Read only by startOfflineOrder: a positive value overrides the course's own price, and zero
     * means no override.
     */
    public long selectedPrice = 0L;
    public long selectedGroupPrice = 0L;
    public int subClassCount = 0;
    /**
     * groupNum and restGroupNum are the group size and remaining places; the share button shows
     * them as rest/size.
     */
    public int groupNum = 0;
    public int restGroupNum = 0;
    /**
     * Grade plus subject name of the matching subject, sent with the analytics events. It keeps
     * its previous value when no subject matches.
     */
    public String subjectName = "";

    /**
     * The order matters: the layout is inflated before the views are looked up, the id is checked
     * before any request is made, and registering on EventBus comes last, paired with the
     * unregister in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveclass_detail);

        readIntentExtras();

        // Without a class id there is nothing to load, so the activity closes before any view
        // wiring or network request.
        if (TextUtils.isEmpty(classId)) {
            finish();
            return;
        }

        initViews();
        loadClass(classId, courseType);
        // Enables onRefreshEvent, which reloads the page when an EC_10011 event is posted.
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the two extras written by createDetailIntent; a missing or empty courseType falls back
     * to '直播', so callers that pass no type get the live path.
     */
    private void readIntentExtras() {
        classId = getIntent().getStringExtra("classId");
        courseType = getIntent().getStringExtra("courseType");
        if (TextUtils.isEmpty(getIntent().getStringExtra("courseType"))) {
            courseType = "直播";
        }
    }

    private void initViews() {
        // Created here but set on contentPager only after renderClassDetail has filled
        // pageHolders; getCount reads tabTitles and would otherwise index into an empty holder
        // list.
        pagerAdapter = new ClassDetailPagerAdapter();

        // 初始化 Activity 的控件
        {
            contentContainer = findViewById(R.id.container);
            emptyView = findViewById(R.id.empty_view);

            // 标题栏
            {
                titleBar = (TitleBar) findViewById(R.id.titleBar);
                titleBar.setRightIcon(R.drawable.icon_nav_share);
                // The right share icon calls shareClass and the left icon closes the page.
                titleBar.setClickListener(new TitleBar.OnBarClickListener() {
                    @Override
                    public void onRightClick(View view) {
                        shareClass();
                    }

                    @Override
                    public void onLeftClick(View view) {
                        finish();
                    }
                });

                TextView classificationTextView = findViewById(R.id.tv_fake_bold);
                StyledText styledText = new StyledText("授课老师", new ClickSpanFactory());
                classificationTextView.setText(styledText);
            }

            // 课程信息
            {
                nameView = (TextView) findViewById(R.id.tv_name);
                stateIcon = (ImageView) findViewById(R.id.iv_state);
                // Hidden until a render finds the course booked (free course) or bought (paid
                // course) and sets the matching badge image.
                stateIcon.setVisibility(View.GONE);
                descView = (TextView) findViewById(R.id.tv_desp);
                cityView = (TextView) findViewById(R.id.tv_city);
                labelContainer = (FlexboxLayout) findViewById(R.id.label_container);
                timeView = (TextView) findViewById(R.id.tv_time);
                progressView = (SuperTextView) findViewById(R.id.text1);
                teachersRecyclerView = (RecyclerView) findViewById(R.id.teachers_container);
                priceView = (TextView) findViewById(R.id.tv_price);
                restView = (TextView) findViewById(R.id.tv_rest);
            }

            // 课程详情
            {
                contentPager = (ViewPager) findViewById(R.id.id_stickynavlayout_bottomview);
                contentPager.addOnPageChangeListener(this);
                tabIndicator = (MagicIndicator) findViewById(R.id.id_stickynavlayout_stickyview);

                // Each color comes from a theme attribute, with the named color resource as the
                // fallback when the theme does not define it.
                brandColor = ThemeColorUtil.resolveColor(activity, R.attr.brandColorGreen, R.color.brandColorGreen);
                textThirdColor = ThemeColorUtil.resolveColor(activity, R.attr.textColorThird, R.color.textColorThird);
                titleTextColor = ThemeColorUtil.resolveColor(activity, R.attr.textColorTitle, R.color.textColorTitle);
                dangerColor = ThemeColorUtil.resolveColor(activity, R.attr.brandDanger, R.color.brandDanger);

                CommonNavigator commonNavigator = new CommonNavigator(this);
                // Adjust mode spreads the three titles across the full width; the scroll pivot
                // only matters when titles overflow.
                commonNavigator.setScrollPivotX(0.25f);
                commonNavigator.setAdjustMode(true);
                commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                    @Override
                    public int getCount() {
                        return tabTitles.length;
                    }

                    @Override
                    public IPagerTitleView getTitleView(Context context, final int position) {
                        ZXIndicatorTitleView titleView = new ZXIndicatorTitleView(context);
                        titleView.setText(tabTitles[position]);
                        titleView.setNormalColor(textThirdColor);
                        titleView.setSelectedColor(titleTextColor);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                contentPager.setCurrentItem(position);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        return titleView;
                    }

                    @Override
                    public IPagerIndicator getIndicator(Context context) {
                        LinePagerIndicator navigationIndicator = new LinePagerIndicator(context);
                        // MODE_EXACTLY draws a line of the fixed 16dp width set below under the
                        // selected title, rather than one as wide as the title.
                        navigationIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                        navigationIndicator.setLineWidth(DensityUtils.dp2px(16));
                        navigationIndicator.setRoundRadius(DensityUtils.dp2px(2));
                        navigationIndicator.setYOffset(DensityUtils.dp2px(0));
                        navigationIndicator.setColors(brandColor);
                        navigationIndicator.setLineHeight(DensityUtils.dp2px(2));
                        return navigationIndicator;
                    }
                });
                tabIndicator.setNavigator(commonNavigator);
                // Links the indicator to the pager's scroll and selection callbacks, so both move
                // together.
                ViewPagerHelper.bind(tabIndicator, contentPager);
            }

            // 其他
            {
                groupItemsContainer = (LinearLayout) findViewById(R.id.view_group_items);
                moreGroupView = findViewById(R.id.tv_more_group);
                groupTitleContainer = (LinearLayout) findViewById(R.id.view_group_title);
                // Routed through onClick, so opening the open-group panel is also behind the login
                // check there.
                moreGroupView.setOnClickListener(this);
            }

            // 底部按钮
            {
                bottomView = findViewById(R.id.bottom);
                // Both action rows and all their buttons are children of bottomView, so hiding
                // bottomView hides every purchase action at once.
                normalActionsView = bottomView.findViewById(R.id.view_normal);
                groupActionsView = bottomView.findViewById(R.id.view_tuangou);
                addToCartButton = (SuperTextView) bottomView.findViewById(R.id.tv_add_to_shopping_cart);
                signupButton = (SuperTextView) bottomView.findViewById(R.id.tv_signup);
                bookingButton = (SuperTextView) bottomView.findViewById(R.id.tv_booking);
                cartView = bottomView.findViewById(R.id.cartview);
                cartCountView = (SuperTextView) bottomView.findViewById(R.id.tv_count);

                leftTimesView = (TextView) bottomView.findViewById(R.id.tv_left_times);
                originalSignupButton = (SuperTextView) bottomView.findViewById(R.id.tv_original_signup);
                groupSignupButton = (SuperTextView) bottomView.findViewById(R.id.tv_group_signup);
                groupShareButton = (SuperTextView) bottomView.findViewById(R.id.tv_group_share);
                groupSignupNowButton = (SuperTextView) bottomView.findViewById(R.id.tv_group_signup_now);
                groupPayButton = (SuperTextView) bottomView.findViewById(R.id.tv_group_pay);
                groupDialogContainer = (FrameLayout) findViewById(R.id.fl_group_dialog);
                // The dismiss area also goes through onClick and therefore also requires a
                // remembered login.
                findViewById(R.id.fl_group_dialog_dismiss).setOnClickListener(this);
                // The panel wraps the container; the rows it shows are supplied later by
                // bindGroupItems.
                groupDialogHelper = new CloseablePanel(groupDialogContainer);

                addToCartButton.setOnClickListener(this);
                signupButton.setOnClickListener(this);
                bookingButton.setOnClickListener(this);
                cartView.setOnClickListener(this);

                originalSignupButton.setOnClickListener(this);
                groupSignupButton.setOnClickListener(this);
                groupShareButton.setOnClickListener(this);
                groupSignupNowButton.setOnClickListener(this);
                groupPayButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Fetches the label tree and, on code 1 (the success code every request in this class checks),
     * copies label names onto the class's own labels through parseLiveLabels.
     */
    private void loadLiveLabels() {
        ApiClient.getRetrofit().create(LiveApi.class)
                .getLiveLabels()
                .compose(bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<LiveClassLabelResponse>() {
                    @Override
                    public void onNext(LiveClassLabelResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            parseLiveLabels(response.getLiveLabel());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Walks group, sub-group and leaf labels; for each leaf, every class label with the same id
     * gets the leaf's name and is appended. A class label matched by two leaves is appended twice,
     * and when liveClassInfo is null nothing is matched, but the container is still redrawn from
     * the current list.
     */
    private void parseLiveLabels(List<LiveLabelGroup> labelGroups) {
        for (LiveLabelGroup labelGroup : labelGroups) {
            for (LiveLabelSubGroup labelSubGroup : labelGroup.getChildren()) {
                for (LiveLabel liveLabel : labelSubGroup.getChildren()) {
                    if (liveClassInfo == null) continue;
                    for (ClassLabel label : liveClassInfo.getLabels()) {
                        if (label.getId() == liveLabel.getLabel_id()) {
                            label.setLabel_name(liveLabel.getLabel_name());
                            classLabels.add(label);
                        }
                    }
                }
            }
        }
        refreshLabelViews();
    }

    /**
     * Clears the flexbox and adds one pill view per entry in classLabels, in list order.
     */
    private void refreshLabelViews() {
        if (labelContainer.getChildCount() > 0) {
            labelContainer.removeAllViews();
        }
        for (ClassLabel label : classLabels) {
            labelContainer.addView(createLabelView(label.getLabel_name()));
        }
    }

    /**
     * Shares the user's own group. It returns quietly when the course info or group info has not
     * loaded. The in-person path additionally requires data in the group response and reads its
     * user group.
     */
    public void showGroupShareDialog() {
        if ("面授".equals(courseType)) {
            if (offlineClassInfo == null) return;
            if (offlineGroupInfo == null || offlineGroupInfo.getData() == null) return;
        } else {
            if (liveClassInfo == null) return;
            if (liveGroupInfoResponse == null) return;
        }
        GroupShareDialog dialog = new GroupShareDialog();
        String url = "";
        String title = "";
        String img = "";
        int count = 0;
        int realPrice = 0;
        int groupPrice = 0;
        // In-person link: site URL plus 'groupActivity/' plus the group id; img stays empty, so no
        // image is set on the dialog below.
        if ("面授".equals(courseType)) {
            url = ServerConfig.getSiteUrl() + "groupActivity/"
                    + offlineGroupInfo.getData().getUserGroup().groupId;
            title = offlineClassInfo.getTitle();
            realPrice = offlineClassInfo.getRealPrice();
            groupPrice = offlineGroupInfo.getData().getUserGroup().groupPrice;
            count = offlineGroupInfo.getData().getUserGroup().getRestNum();
            img = "";
        } else {
            // Live link: the host depends on the release flag, followed by a hash route to the
            // user's group id.
            String host = App.getInstance().isRelease() ? "https://www.school-site.example/" : "https://www.school-test.example/";
            url = host + "#groupActivity/"
                    + liveGroupInfoResponse.getUser_group().group_id;
            title = liveClassInfo.getSubject();
            img = liveClassInfo.getCover();
            realPrice = liveClassInfo.getPrice();
            groupPrice = liveClassInfo.getGroup_price();
            count = liveGroupInfoResponse.getUser_group().rest_num;
        }
        dialog.setUrl(url);
        // Both prices pass through PriceFormatter. For example, if group and real price format to
        // 99 and 199, the title reads '【拼团优惠价】￥99，原价￥199' and the description reads
        // '<title>，只差2人即可成团' with two places left.
        dialog.setTitle(String.format("【拼团优惠价】￥%s，原价￥%s",
                PriceFormatter.format(groupPrice), PriceFormatter.format(realPrice)));
        dialog.setDescription(String.format("%s，只差%s人即可成团",
                title, count));
        if (!TextUtils.isEmpty(img)) {
            dialog.setImageUrl(img);
        }
        dialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Moves from the first tab to the second; on any other tab it does nothing.
     */
    public void switchToNextPage() {
        if (contentPager.getCurrentItem() == 0) {
            contentPager.setCurrentItem(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK, which needs them to report the outcome of a share
        // started from this page.
        UMShareAPI.get(LiveClassDetailAty.this).onActivityResult(requestCode, resultCode, data);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Every view that uses this activity as its listener passes this check first, including
        // the group-panel open and close areas. Without a remembered login, a dialog offers the
        // login screen and the click goes no further.
        if (!App.getInstance().isRememberLogin()) {
            new MaterialDialog.Builder(this)
                    .content("为方便您在不同设备上观看学习，请您登录后购买课程")
                    .positiveText("去登录")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            NewLoginActivity.launch(LiveClassDetailAty.this);
                        }
                    }).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // During a joint-signup window the button opens the joint-signup screen with this course's
        // single goods id and scene 1. Otherwise it sends the plain add-to-cart request. The live
        // and in-person calls each run when their info is non-null.
        if (v.getId() == R.id.tv_add_to_shopping_cart) {
            if (isJointSignup) {
                if (liveClassInfo != null)
                    UnionActivity.startWithScene(LiveClassDetailAty.this,
                            new String[]{liveClassInfo.getGoods_id()}, 1, liveClassInfo.getSubject());
                if (offlineClassInfo != null)
                    UnionActivity.startWithScene(LiveClassDetailAty.this,
                            new String[]{offlineClassInfo.getGoodsId()}, 1, offlineClassInfo.getTitle());
            } else {
                addToCart();
            }

            // Only the live path sends this click event here; addToCart sends its own events for
            // both paths.
            if (liveClassInfo != null) {
                HashMap<String, Object> prop = new HashMap<>();
                prop.put("学科", subjectName);
                prop.put("大课状态", liveClassInfo.getClassState());
                prop.put("大课名称", liveClassInfo.getSubject());
                prop.put("大课 ID", liveClassInfo.getClass_id());
                prop.put("价格", PriceFormatter.format(liveClassInfo.getPrice()));
                prop.put("是否联报课程", isJointSignup ? "是" : "否");
                AnalyticsTracker.instance.trackEvent(this, "课程详情_加入购课单_点击", prop);
            }
        } else if (v.getId() == R.id.tv_signup) {

            if (liveClassInfo != null) {
                submitSignup(false, 0);
                if (liveClassInfo != null) {
                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("学科", subjectName);
                    prop.put("大课状态", liveClassInfo.getClassState());
                    prop.put("大课名称", liveClassInfo.getSubject());
                    prop.put("大课 ID", liveClassInfo.getClass_id());
                    prop.put("价格", PriceFormatter.format(liveClassInfo.getPrice()));
                    AnalyticsTracker.instance.trackEvent(this, "课程详情_立报课程_点击", prop);
                }
            }

            // In-person courses use the button text, set elsewhere, to decide: text containing
            // '去支付' means an order is already waiting for payment, so the order list opens instead
            // of a new signup.
            if (offlineClassInfo != null) {
                if (signupButton.getText().toString().contains("去支付")) {
                    OrderListAty2.start(LiveClassDetailAty.this);
                } else {
                    submitSignup(false, 0);
                }
                HashMap<String, Object> prop = new HashMap<>();
                prop.put("学科", subjectName);
                prop.put("大课状态", offlineClassInfo.getClassState());
                prop.put("大课名称", offlineClassInfo.getTitle());
                prop.put("大课 ID", offlineClassInfo.getClassId());
                prop.put("价格", PriceFormatter.format(offlineClassInfo.getRealPrice()));
                AnalyticsTracker.instance.trackEvent(this, "课程详情_立报课程_点击", prop);
            }

        } else if (v.getId() == R.id.tv_booking) {
            confirmBooking();
        } else if (v.getId() == R.id.tv_original_signup) {
            // Same full-price signup as the plain button (no group, group id 0); only the
            // analytics event and its properties differ.
            submitSignup(false, 0);
            if (liveClassInfo != null) {
                HashMap<String, Object> prop = new HashMap<>();
                prop.put("学科", subjectName);
                prop.put("大课状态", liveClassInfo.getClassState());
                prop.put("大课名称", liveClassInfo.getSubject());
                prop.put("大课 ID", liveClassInfo.getClass_id());
                prop.put("原价", PriceFormatter.format(liveClassInfo.getPrice()));
                prop.put("拼团价", PriceFormatter.format(liveClassInfo.getGroup_price()));
                prop.put("成团人数", liveClassInfo.getGroup_num());
                AnalyticsTracker.instance.trackEvent(this, "课程详情_原价报名_点击", prop);
            }
            if (offlineClassInfo != null && offlineClassInfo.getActivityInfo() != null) {
                HashMap<String, Object> prop = new HashMap<>();
                prop.put("学科", subjectName);
                prop.put("大课名称", offlineClassInfo.getTitle());
                prop.put("大课 ID", offlineClassInfo.getClassId());
                prop.put("原价", PriceFormatter.format(offlineClassInfo.getRealPrice()));
                prop.put("拼团价", PriceFormatter.format(offlineClassInfo.getActivityInfo().getGroupPrice()));
                prop.put("成团人数", offlineClassInfo.getActivityInfo().getGroupNum());
                AnalyticsTracker.instance.trackEvent(this, "课程详情_原价报名_点击", prop);
            }
        } else if (v.getId() == R.id.tv_group_signup) {
            // Starts a new group: group payment with group id 0. Joining an existing group from a
            // group row passes that row's group_id instead.
            submitSignup(true, 0);
            if (liveClassInfo != null) {
                HashMap<String, Object> prop = new HashMap<>();
                prop.put("学科", subjectName);
                prop.put("大课状态", liveClassInfo.getClassState());
                prop.put("大课名称", liveClassInfo.getSubject());
                prop.put("大课 ID", liveClassInfo.getClass_id());
                prop.put("原价", PriceFormatter.format(liveClassInfo.getPrice()));
                prop.put("拼团价", PriceFormatter.format(liveClassInfo.getGroup_price()));
                prop.put("成团人数", liveClassInfo.getGroup_num());
                // Counts the open groups in the live group response loaded together with the
                // class.
                prop.put("正在拼团个数", liveGroupInfoResponse.getItems().size());
                AnalyticsTracker.instance.trackEvent(this, "课程详情_发起拼团_点击", prop);
            }
            if (offlineClassInfo != null && offlineClassInfo.getActivityInfo() != null) {
                HashMap<String, Object> prop = new HashMap<>();
                prop.put("学科", subjectName);
                prop.put("大课名称", offlineClassInfo.getTitle());
                prop.put("大课 ID", offlineClassInfo.getClassId());
                prop.put("原价", PriceFormatter.format(offlineClassInfo.getRealPrice()));
                prop.put("拼团价", PriceFormatter.format(offlineClassInfo.getActivityInfo().getGroupPrice()));
                prop.put("成团人数", offlineClassInfo.getActivityInfo().getGroupNum());
                // The in-person group response can carry no data, in which case zero open groups
                // are reported.
                prop.put("正在拼团个数", offlineGroupInfo.getData() != null ?
                        offlineGroupInfo.getData().getItems().size() : 0);
                AnalyticsTracker.instance.trackEvent(this, "课程详情_发起拼团_点击", prop);
            }
        } else if (v.getId() == R.id.tv_group_share) {
            showGroupShareDialog();
        } else if (v.getId() == R.id.tv_group_pay) {
            // With a group order already placed and unpaid (order_state 1), payment continues from
            // the order list rather than from a new order.
            OrderListAty2.start(LiveClassDetailAty.this);
        } else if (v.getId() == R.id.cartview) {
            ShoppingCartAty.start(LiveClassDetailAty.this);
        } else if (v.getId() == R.id.tv_more_group) {
            // The null check guards clicks that arrive before initViews has created the panel.
            if (groupDialogHelper != null) {
                groupDialogHelper.show();
            }
        } else if (v.getId() == R.id.fl_group_dialog_dismiss) {
            if (groupDialogHelper != null) {
                groupDialogHelper.hide();
            }
        } else if (v.getId() == R.id.tv_signup_offline) {
            if ("去支付".equals(offlineSignupButton.getText())) {
                OrderListAty2.start(this);
            } else {
                submitSignup(false, 0);
            }
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("学科", subjectName);
            prop.put("大课名称", offlineClassInfo.getTitle());
            prop.put("大课 ID", offlineClassInfo.getClassId());
            prop.put("价格", PriceFormatter.format(offlineClassInfo.getRealPrice()));
            AnalyticsTracker.instance.trackEvent(this, "课程详情_立报课程_点击", prop);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * 加入购课单
     */
    public void addToCart() {

        // The goods id is sent as a bracketed list string; for goods id 123 the argument is
        // "[123]". In-person info is checked first, and with neither info loaded an empty string
        // is sent.
        ApiClient.getRetrofit().create(CartApi.class)
                .addCartGoodsIds(
                        offlineClassInfo != null ? "[" + offlineClassInfo.getGoodsId() + "]" :
                                (liveClassInfo != null ? "[" + liveClassInfo.getGoods_id() + "]" : ""))
                .compose(bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        // On success the button is greyed out and disabled so the same course
                        // cannot be added twice, and the cart badge is refreshed from the server.
                        if (apiResponse.getCode() == 1) {
                            App.getInstance().showZhixinToast("加入购课单成功");
                            addToCartButton.setText("已加入购课单");
                            addToCartButton.setEnabled(false);
                            addToCartButton.setStrokeColor(0xffc2c2c2);
                            addToCartButton.setTextColor(0xffc2c2c2);
                            loadCartCount();
                        } else {
                            App.getInstance().showZhixinToast(apiResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

        // These analytics run as soon as the request is dispatched, before any response arrives.
        // The subject title uses the last subject whose key matches the course's subject type.
        if (liveClassInfo != null) {
            HashMap<String, Object> prop = new HashMap<>();
            List<Subject> subjects = SubjectRepository.findAllSubjects();
            String subjectTitle = "";
            for (int i = 0; i < subjects.size(); i++) {
                if (subjects.get(i).getSubject().equals(liveClassInfo.getSubject_type())) {
                    subjectTitle = subjects.get(i).getGrade() + subjects.get(i).getSubject_name();
                }
            }
            prop.put("大课状态", liveClassInfo.getClassState());
            prop.put("学科", subjectTitle);
            prop.put("价格", PriceFormatter.format(liveClassInfo.getPrice()));
            prop.put("大课名称", liveClassInfo.getSubject());
            prop.put("大课 ID", liveClassInfo.getClass_id());
            prop.put("是否联报课程", isJointSignup ? "是" : "否");
            AnalyticsTracker.instance.trackEvent(this, "", prop);
        }
        if (offlineClassInfo != null) {
            HashMap<String, Object> prop = new HashMap<>();

            List<Subject> subjects = SubjectRepository.findAllSubjects();
            String subjectTitle = "";
            for (int i = 0; i < subjects.size(); i++) {
                if (subjects.get(i).getSubject().equals(offlineClassInfo.getSubjectType())) {
                    subjectTitle = subjects.get(i).getGrade() + subjects.get(i).getSubject_name();
                }
            }
            prop.put("大课状态", offlineClassInfo.getClassState());
            prop.put("学科", subjectTitle);
            prop.put("价格", PriceFormatter.format(offlineClassInfo.getPrice()));
            prop.put("大课名称", offlineClassInfo.getTitle());
            prop.put("大课 ID", offlineClassInfo.getClassId());
            prop.put("是否联报课程", isJointSignup ? "是" : "否");
            AnalyticsTracker.instance.trackEvent(this, "", prop);
        }
    }

    /**
     * Writes the server's cart count into the badge as text. A response without code 1 or a failed
     * request leaves the previous number showing.
     */
    public void loadCartCount() {
        ApiClient.getRetrofit().create(CartApi.class)
                .getCartCount()
                .compose(bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<CartCountResponse>() {
                    @Override
                    public void onNext(CartCountResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            cartCountView.setText("" + response.cart_count);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void confirmBooking() {
        // Reads liveClassInfo directly, so it may only be called on the live path after a load.
        // Each sub-class id is parsed with Integer.valueOf, which throws NumberFormatException on
        // a non-numeric id.
        final int[] subclassIds = new int[liveClassInfo.getSubclass().size()];
        for (int i = 0; i < liveClassInfo.getSubclass().size(); i++) {
            LiveSubClassLight subClassLight = liveClassInfo.getSubclass().get(i);
            subclassIds[i] = Integer.valueOf(subClassLight.getSubclass_id());
        }
        // The ids are serialised before the dialog opens so the confirm callback can reuse them;
        // ids "101" and "102" become "[101,102]".
        final String idsJson = ApiClient.createGson().toJson(subclassIds);
        new MaterialDialog.Builder(this)
                .content("确定预约该课程？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        HashMap<String, Object> prop = new HashMap<>();
                        // Uses the globally current subject rather than subjectName, unlike the
                        // other click events in this class.
                        prop.put("学科", SubjectRepository.getCurrentSubject().getName());
                        prop.put("大课标题", liveClassInfo.getSubject());
                        AnalyticsTracker.instance.trackEvent(activity, "课程详情_预约按钮_点击", prop);
                        bookClass(idsJson);
                    }
                }).show();
    }

    /**
     * Live courses get an OrderGroup with a single OrderItem and open the order-confirm page
     * directly. Other course types open the in-person form dialog, and the order is built later in
     * startOfflineOrder.
     */
    public void submitSignup(boolean groupPay, int gropuId) {
        OrderGroup orderGroup = new OrderGroup();
        OrderItem item = new OrderItem();
        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        if ("直播".equals(courseType)) {
            // Price is the group price of the remaining chapters when paying as a group and the
            // plain remaining price otherwise. Total price is always the plain remaining price, so
            // the page can show both.
            if (groupPay) {
                orderGroup.setGroupId(gropuId);
                orderGroup.setPrice(liveClassInfo.getLeftSubClassGroupPrice());
            } else {
                orderGroup.setPrice(liveClassInfo.getLeftSubClassPrice());
            }
            orderGroup.setTotalPrice(liveClassInfo.getLeftSubClassPrice());
            orderGroup.setCourseType(courseType);
            item.setTitle(liveClassInfo.getSubject());
            item.setClassId(liveClassInfo.getClass_id());
            item.setGoodsId(liveClassInfo.getGoods_id());
            // A remaining count is set only for a partial purchase: with 8 chapters and 3 bought,
            // leftSubCount is 5. With 0 or all 8 bought it is left unset.
            if (liveClassInfo.getBuySubCount() > 0
                    && liveClassInfo.getBuySubCount() < liveClassInfo.getSubclass().size()) {
                item.setLeftSubCount(liveClassInfo.getSubclass().size()
                        - liveClassInfo.getBuySubCount());
            }
            item.setOriginalPrice(liveClassInfo.getLeftSubClassPrice());
            item.setRealPrice(groupPay ?
                    liveClassInfo.getLeftSubClassGroupPrice() : liveClassInfo.getLeftSubClassPrice());
            item.setClassStartTime(liveClassInfo.getBegin_at());
            item.setClassEndTime(liveClassInfo.getEnd_at());
            item.setCanRefund(liveClassInfo.getCan_refund());
            item.setNeedAddress(liveClassInfo.getNeed_address());
            item.setGroupPrice(liveClassInfo.getGroup_price());
            // Reflects whether the course has group buying switched on (group_set 1), not whether
            // this particular order is a group payment.
            item.setIsGroup(liveClassInfo.getGroup_set() == 1 ? 1 : 0);
            item.setLeftSubClassIds(liveClassInfo.getLeftSubClassIds());
            item.setTimeCycle(liveClassInfo.getTimeCycle());
            item.setTotalSubCount(liveClassInfo.getSubclass().size());
            item.setTeachers(liveClassInfo.getTeachers());
            item.setMaterialInfoList(liveClassInfo.getMaterial_info());
            // Goods type 2 marks a live course, and startOfflineOrder uses 5 for in-person; the
            // same two numbers are sent as goodsType when routing in openCourseDetail.
            item.setGoodsType(2);
            item.setActivityType(liveClassInfo.getActivity_type());


            // Despite its name, the flag turns true as soon as any chapter's begin time is at or
            // before now; one started chapter is enough.
            boolean subClassAllStarted = false;
            for (LiveSubClassLight subClass : liveClassInfo.getSubclass()) {
                if (currentTimeSeconds >= subClass.getBegin_at()) {
                    subClassAllStarted = true;
                    break;
                }
            }

            List<OrderItem> orderItems = new ArrayList<>();
            orderItems.add(item);
            orderGroup.setItems(orderItems);
            orderGroup.setStartedOrFinishedSubClass(subClassAllStarted);
            orderGroup.setFrom(1);
            // Both paths tag the order with from=1 before handing it to the confirm page.
            OrderConfirmAty2.start(this, orderGroup);
        } else {
            if (groupPay) {
                orderGroup.setGroupId(gropuId);
                orderGroup.setPrice(offlineClassInfo.getLeftSubClassGroupPrice());
            } else {
                orderGroup.setPrice(offlineClassInfo.getLeftSubClassPrice());
            }

            // The form dialog receives the goods id, group flag, group id and class id.
            // courseFormCallback gets the filled data back together with the same group flag and
            // id.
            courseFormDialog = new OfflineCourseFormDialog();
            courseFormDialog.setOrderParams(offlineClassInfo.getGoodsId(), groupPay, gropuId, offlineClassInfo.getClassId());
            courseFormDialog.setListener(courseFormCallback);
            courseFormDialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Called by the form dialog when the user submits. The group id is copied into activity_id in
     * both branches; activity_type is 1 for a group payment and 0 otherwise.
     */
    public OfflineCourseFormDialog.OnSubmitListener courseFormCallback = new OfflineCourseFormDialog.OnSubmitListener() {

        @Override
        public void onSubmit(OfflineOrderResponse.DataBean data, boolean groupPay, int gropuId) {
            if (groupPay) {
                data.activity_id = gropuId;
                data.activity_type = 1;
            } else {
                data.activity_id = gropuId;
                data.activity_type = 0;
            }
            // The form data is cached through the passport API first. Any onNext continues to
            // startOfflineOrder without checking the response code, while an error stops the flow
            // after the base subscriber's handling.
            ApiClient.getPassportRetrofit().create(OrderApi.class)
                    .cacheOfflineOrder(data)
                    .compose(bindLifecycle())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(new ZXSubscriber<OfflineCacheResponse>() {
                        @Override
                        public void onNext(OfflineCacheResponse response) {
                            super.onNext(response);
                            startOfflineOrder(groupPay, gropuId, data);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });

        }
    };

    /**
     * Builds the in-person order once the form data is cached. A null form result means there is
     * nothing to submit, so no page opens.
     */
    private void startOfflineOrder(boolean groupPay, int gropuId, OfflineOrderResponse.DataBean data) {
        if (data == null) return;

        OrderGroup orderGroup = new OrderGroup();
        OrderItem item = new OrderItem();
        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        // Price selection: with group payment, a positive selectedGroupPrice wins; otherwise the
        // activity's group price is used. Then a positive selectedPrice replaces the price in
        // every case and total price stays unset. For example, group payment with both overrides
        // at 0 gives the activity group price as price and the real price as total.
        if (groupPay) {
            orderGroup.setGroupId(gropuId);
            if (selectedGroupPrice > 0) {
                orderGroup.setPrice((int) selectedGroupPrice);
            } else {
                orderGroup.setPrice(offlineClassInfo.getActivityInfo().getGroupPrice());
            }
        } else {
            orderGroup.setPrice(offlineClassInfo.getRealPrice());
        }
        if (selectedPrice > 0) {
            orderGroup.setPrice((int) selectedPrice);
        } else {
            orderGroup.setTotalPrice(offlineClassInfo.getRealPrice());
        }
        orderGroup.setCourseType(courseType);
        item.setTitle(offlineClassInfo.getTitle());
        item.setClassId(offlineClassInfo.getClassId() + "");
        item.setGoodsId(offlineClassInfo.getGoodsId());
        // setIsGroup is called again further down, and that later call, based on the activity's
        // group setting, is the value the order carries.
        item.setIsGroup(groupPay ? 1 : 0);
        item.setGoodsType(5);
        item.setActivityType(offlineClassInfo.getActivityType());
        if (offlineClassInfo.getBuySubCount() > 0
                && offlineClassInfo.getBuySubCount() < offlineClassInfo.getSubsInfo().size()) {
            item.setLeftSubCount(offlineClassInfo.getSubsInfo().size()
                    - offlineClassInfo.getBuySubCount());
        }
        item.setOriginalPrice(offlineClassInfo.getRealPrice());
        item.setRealPrice(groupPay ?
                offlineClassInfo.getActivityInfo().getGroupPrice() : offlineClassInfo.getRealPrice());
        item.setClassStartTime(offlineClassInfo.getBeginAt());
        item.setClassEndTime(offlineClassInfo.getEndAt());
        // In-person orders are sent as not refundable and needing no delivery address, whatever
        // the course data says.
        item.setCanRefund(0);
        item.setNeedAddress(0);
        item.setGroupPrice(offlineClassInfo.getActivityInfo() != null ?
                offlineClassInfo.getActivityInfo().getGroupPrice() : 0);
        item.setIsGroup(offlineClassInfo.getActivityInfo() != null &&
                offlineClassInfo.getActivityInfo().getGroupSet() == 1 ? 1 : 0);
        item.setLeftSubClassIds(offlineClassInfo.getLeftSubClassIds());
        item.setTimeCycle(offlineClassInfo.getTimeCycle());
        item.setTotalSubCount(offlineClassInfo.getSubsInfo().size());
        item.setTeachers(offlineClassInfo.getTeacher());

        // In-person orders carry an empty material list; the live path copies the course's
        // material info.
        item.setMaterialInfoList(Collections.emptyList());

        // Same test as the live path: true once any session's begin time is at or before now.
        boolean subClassAllStarted = false;
        for (OfflineClassInfo.SubsInfoBean subClass : offlineClassInfo.getSubsInfo()) {
            if (currentTimeSeconds >= subClass.getBeginAt()) {
                subClassAllStarted = true;
                break;
            }
        }

        List<OrderItem> orderItems = new ArrayList<>();
        orderItems.add(item);
        orderGroup.setItems(orderItems);
        orderGroup.setStartedOrFinishedSubClass(subClassAllStarted);
        orderGroup.setFrom(1);
        // The confirm page for in-person orders also receives the cached form data.
        OrderConfirmAty2.startOffline(this, orderGroup, data);
    }

    /**
     * Builds share parameters for whichever course is loaded; each block runs when its info is
     * non-null. The live description embeds a string from preferences, and the link uses a hash
     * route with the class id.
     */
    private void shareClass() {
        if (liveClassInfo != null) {
            ShareParams params = new ShareParams();
            params.title = getResources().getString(R.string.app_name);
            params.description = String.format("同搞%1$s，同看直播~星火直播课「%2$s」进行中",
                    SpUtil.getString(activity, PrefKeys.KEY_LEADER_CHECK), liveClassInfo.getSubject());
            params.url = App.getInstance().getWebBaseUrl() + "#livereg/" + liveClassInfo.getClass_id();
            params.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
            ShareHelper.share(LiveClassDetailAty.this, new ShareExecutor(params));
        }
        if (offlineClassInfo != null) {
            ShareParams params = new ShareParams();
            params.title = getResources().getString(R.string.app_name);
            params.description = String.format("星火学堂线下面授课「%1$s」进行中",
                    offlineClassInfo.getTitle());
            // The in-person share link is the site URL, 'class-detail/', the class id and an
            // '/offline' suffix.
            params.url = ServerConfig.getSiteUrl() + "class-detail/"
                    + offlineClassInfo.getClassId() + "/offline";
            params.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
            ShareHelper.share(LiveClassDetailAty.this, new ShareExecutor(params));
        }
    }

    /**
     * Navigation goes through PageRouter's 'courseDetail' route with a map. classId is parsed with
     * Integer.parseInt, which throws NumberFormatException for null or non-numeric input;
     * goodsType is 2 for '直播' and 5 for anything else.
     */
    public static void openCourseDetail(Context context, String classId, String initSubClassId, String courseType) {
        createDetailIntent(context, classId, initSubClassId, courseType);
        HashMap<String, Object> data = new HashMap<>();
        data.put("classId", Integer.parseInt(classId));
        data.put("goodsType", "直播".equals(courseType) ? 2 : 5);
        PageRouter.route(context, PageRouter.ROUTES.get("courseDetail"), data);
    }

    /**
     * Live-only form of openCourseDetail, with goodsType fixed at 2.
     */
    public static void openLiveCourseDetail(Context context, String classId, String initSubClassId) {
        createDetailIntent(context, classId, initSubClassId, "直播");
        HashMap<String, Object> data = new HashMap<>();
        data.put("classId", Integer.parseInt(classId));
        data.put("goodsType", 2);
        PageRouter.route(context, PageRouter.ROUTES.get("courseDetail"), data);
    }

    /**
     * Also routes as a live course (goodsType 2) and adds enterPosition so the target page can
     * open at a given position.
     */
    public static void openCourseDetailAt(Context context, String classId, int position) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("classId", Integer.parseInt(classId));
        data.put("goodsType", 2);
        data.put("enterPosition", position);
        PageRouter.route(context, PageRouter.ROUTES.get("courseDetail"), data);
    }

    /**
     * The extra keys classId and courseType are the ones readIntentExtras reads;
     * selectedSubClassId is written as well.
     */
    public static Intent createDetailIntent(Context context, String classId, String initSubClassId, String courseType) {
        Intent intent = new Intent(context, LiveClassDetailAty.class);
        intent.putExtra("classId", classId);
        intent.putExtra("selectedSubClassId", initSubClassId);
        intent.putExtra("courseType", courseType);
        return intent;
    }

    /**
     * A hide request before any dialog exists does nothing. A show request is skipped once the
     * fragment manager has saved state, because showing a fragment then throws. A hide uses
     * dismissAllowingStateLoss so it can also run after state was saved.
     */
    private void showProgressDialog(boolean show) {
        if (!show && progressDialog == null) return;
        if (progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }
        if (show) {
            if (getSupportFragmentManager().isStateSaved()) return;
            progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        } else {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Builds one pill-shaped label for the flexbox. The 100dp corner radius is more than half the
     * pill height, so both ends are fully round.
     */
    private SuperTextView createLabelView(String label) {
        SuperTextView superTextView = new SuperTextView(activity);

        int paddingTopBottom = DensityUtils.dpToPx(activity, 2);//上下padding
        int paddingLeftRight = DensityUtils.dpToPx(activity, 8);//左右padding
        int cornerRadius = DensityUtils.dpToPx(activity, 100);//圆角


        // A 50dp minimum width keeps very short labels from shrinking to narrow pills.
        int minWidth = DensityUtils.dpToPx(activity, 50);

        // 设置 padding
        superTextView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        // 设置最小宽度
        superTextView.setMinWidth(minWidth);
        // 设置水平垂直居中
        superTextView.setGravity(Gravity.CENTER);
        // 设置文字颜色
        superTextView.setTextColor(Color.parseColor("#33353B"));
        // 设置文字大小 (单位：sp)
        superTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 设置圆角
        superTextView.setCorner(cornerRadius);
        // 设置边框颜色
        superTextView.setStrokeColor(Color.parseColor("#E3E3E3"));
        // 设置边框宽度
        superTextView.setStrokeWidth(1f);
        // 设置内容文字
        superTextView.setText(label);

        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);

        // A 4dp margin on every side gives 8dp between neighbouring pills and between rows.
        int margin = DensityUtils.dpToPx(activity, 4);//上下左右边界
        layoutParams.setMargins(margin, margin, margin, margin);
        superTextView.setLayoutParams(layoutParams);
        return superTextView;
    }


    /**
     * These three pager callbacks have no behaviour; they exist because initViews registers this
     * activity as the pager's page-change listener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Delivered on the main thread. Only EC_10011 triggers a reload with the current id and type;
     * other event codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(Event event) {
        if (event.getCode() == C.EventCode.EC_10011) {
            loadClass(classId, courseType);
        }
    }


    /**
     * Zip waits for both requests: the combined result arrives only when the detail and the group
     * info have both been returned, and an error in either one fails the whole load. Both branches
     * hide the progress dialog on completion or error and show an error message when it is
     * non-empty.
     */
    private void loadClass(String classId, String courseType) {
        showProgressDialog(true);
        if ("直播".equals(courseType)) {
            Observable.zip(LiveClassRepository.getInstance().getClassDetail(true, classId),
                    (ApiClient.getRetrofit().create(LiveApi.class)
                            .getGroupsInfo(classId)),
                    new Func2<LiveClassInfo, LiveGroupInfoResponse, Object[]>() {

                        @Override
                        public Object[] call(LiveClassInfo liveClassInfo, LiveGroupInfoResponse liveGroupInfoResponse) {
                            return new Object[]{liveClassInfo, liveGroupInfoResponse};
                        }
                    })
                    .compose(bindLifecycle())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(new Subscriber<Object[]>() {
                        @Override
                        public void onCompleted() {
                            showProgressDialog(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                App.getInstance().showToast(e.getMessage());
                            }
                            showProgressDialog(false);
                        }

                        @Override
                        public void onNext(Object[] objects) {
                            if (objects == null) {
                                emptyView.setVisibility(View.VISIBLE);
                                return;
                            }
                            liveClassInfo = (LiveClassInfo) objects[0];
                            liveGroupInfoResponse = (LiveGroupInfoResponse) objects[1];
                            // A c_code of -10 on the detail marks a course that does not exist, so
                            // a 'no such course' toast is shown and the page closes.
                            if (liveClassInfo.c_code == -10) {
                                App.getInstance().showZhixinToast("没有该课程");
                                finish();
                                return;
                            }
                            // All live rendering happens in renderClassDetail, which reads the two
                            // fields assigned just above.
                            renderClassDetail();
                        }
                    });
        } else {
            // A fresh binder is created before the request, so each reload binds through a new
            // instance.
            offlineGroupController = new OfflineClassDetailBinder(LiveClassDetailAty.this, "面授");
            Observable.zip(OfflineClassRepository.getInstance().getOfflineClassDetail(true, classId),
                    OfflineClassRepository.getInstance().getGroupInfo(classId, 5),
                    new Func2<OfflineClassInfo, GroupInfoResponse, Object[]>() {

                        @Override
                        public Object[] call(OfflineClassInfo liveClassInfo, GroupInfoResponse liveGroupInfoResponse) {
                            return new Object[]{liveClassInfo, liveGroupInfoResponse};
                        }
                    })
                    .compose(bindLifecycle())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(new Subscriber<Object[]>() {
                        @Override
                        public void onCompleted() {
                            showProgressDialog(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                App.getInstance().showToast(e.getMessage());
                            }
                            showProgressDialog(false);
                        }

                        @Override
                        public void onNext(Object[] objects) {
                            if (objects == null) {
                                emptyView.setVisibility(View.VISIBLE);
                                return;
                            }
                            offlineClassInfo = (OfflineClassInfo) objects[0];
                            offlineGroupInfo = (GroupInfoResponse) objects[1];
                            if (offlineClassInfo == null) {
                                App.getInstance().showZhixinToast("没有该课程");
                                finish();
                                return;
                            }
                            // renderClassDetail is not used on this path; rendering the in-person
                            // course is handed to the binder that was given this activity.
                            offlineGroupController.bind();
                        }
                    });
        }
    }

    private void renderClassDetail() {


        // Resets the per-render state so a reload does not stack up holders or labels, and cancels
        // old countdowns so their ticks stop writing into rows that are about to be replaced.
        pageHolders.clear();
        classLabels.clear();
        isGroupEnabled = false;
        hasUserGroup = false;
        isJointSignup = false;
        cancelCountdowns();
        // The last subject whose key equals the course's subject type wins; with no match,
        // subjectName keeps its previous value.
        List<Subject> subjects = SubjectRepository.findAllSubjects();
        for (int i = 0; i < subjects.size(); i++) {
            if (subjects.get(i).getSubject().equals(liveClassInfo.getSubject_type())) {
                subjectName = subjects.get(i).getGrade() + subjects.get(i).getSubject_name();
            }
        }
        int state = liveClassInfo.getClassState_();
        // The badge span covers only the first character; the leading space added to the title
        // below is that character. A subject 'Math' becomes ' Math', and index 0 is drawn as the
        // '直播课' badge.
        HighlightSpan liveSpan = new HighlightSpan(nameView.getContext(), 0xff00c7bf, 0xff00c7bf, "直播课", true);
        liveSpan.setCornerRadius(10);
        String subject = liveClassInfo.getSubject();
        SpannableString span = new SpannableString(" " + subject);
        span.setSpan(liveSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(span);
        descView.setText(liveClassInfo.getShort_desp());
        bindTeachers(liveClassInfo.getTeachers_info());
        // Counts chapters whose begin time is strictly before now; with 10 chapters and 3 begun,
        // the progress reads '已进行3/10'.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        int finishedCount = 0;
        for (LiveSubClassLight subClassLight : liveClassInfo.getSubclass()) {
            if (subClassLight.getBegin_at() < currentTimestamp) {
                finishedCount++;
            }
        }
        bindScheduleInfo(liveClassInfo.getBegin_at(), liveClassInfo.getEnd_at(), finishedCount, liveClassInfo.getSubclass().size());

        contentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // Hidden by default; the branches below decide whether, and with which buttons, it comes
        // back.
        bottomView.setVisibility(View.GONE);

        // 设置内容区域
        {
            {
                // Page 0 lists the single course through ClassInfoAdapter.
                ClassInfoDetailHolder holder = new ClassInfoDetailHolder(LiveClassDetailAty.this);
                classInfoAdapter = new ClassInfoAdapter();
                holder.setAdapter(classInfoAdapter);
                List<LiveClassInfo> classes = new ArrayList<>();
                classes.add(liveClassInfo);
                classInfoAdapter.setItems(classes);
                pageHolders.add(holder);
            }
            {
                ClassInfoDetailHolder holder = new ClassInfoDetailHolder(LiveClassDetailAty.this);
                // A price of 0 marks a free course: it is booked instead of bought, and mode 1 is
                // passed to the chapter adapter.
                if (liveClassInfo.getPrice() == 0) {
                    // 免费课时小课区域的 UI 展示
                    subClassAdapter = new LiveClassDetailAdapter(LiveClassDetailAty.this, 1);
                    holder.setAdapter(subClassAdapter);
                    subClassAdapter.addLiveClasses(liveClassInfo);
                    // 仅依据第一节小课的预约手机号判断是否已预约
                    boolean isBooked = false;
                    // An empty chapter list counts as not booked.
                    Iterator<LiveSubClassLight> iterator = liveClassInfo.getSubclass().iterator();
                    if (iterator.hasNext() && !TextUtils.isEmpty(iterator.next().getBooked_mobile())) {
                        isBooked = true;
                    }
                    //已结束/结课，已预约则不显示,
                    if (state == 2 || state == 3) {
                        bottomView.setVisibility(View.GONE);
                    }
                    // A booking hides the bar even on ended courses and shows the booked badge. An
                    // open free course gets only the booking button, and the cart shortcut follows
                    // PaymentFlags.cartEnabled.
                    if (isBooked) {
                        bottomView.setVisibility(View.GONE);
                        stateIcon.setImageResource(R.drawable.icon_yyy);
                        stateIcon.setVisibility(View.VISIBLE);
                    } else if (state != 2 && state != 3) {
                        bottomView.setVisibility(View.VISIBLE);
                        groupActionsView.setVisibility(View.GONE);
                        normalActionsView.setVisibility(View.VISIBLE);
                        addToCartButton.setVisibility(View.GONE);
                        signupButton.setVisibility(View.GONE);
                        bookingButton.setVisibility(View.VISIBLE);
                        // The cart shortcut is shown only when cartEnabled is set.
                        if (PaymentFlags.cartEnabled) {
                            cartView.setVisibility(View.VISIBLE);
                        } else {
                            cartView.setVisibility(View.GONE);
                        }
                    } else {
                        //已结束
                        bottomView.setVisibility(View.GONE);
                    }
                } else {
                    // 收费课时小课区域的 UI 展示
                    subClassAdapter = new LiveClassDetailAdapter(LiveClassDetailAty.this, 0);
                    holder.setAdapter(subClassAdapter);
                    subClassAdapter.addLiveClasses(liveClassInfo);
                    // These counts feed the remaining-chapters texts further down.
                    subClassCount = liveClassInfo.getSubclass().size();
                    buySubCount = liveClassInfo.getBuySubCount();
                    // A bought course hides every action and shows the signed-up badge.
                    if (liveClassInfo.isBuy()) {
                        bottomView.setVisibility(View.GONE);
                        stateIcon.setImageResource(R.drawable.icon_ybm);
                        stateIcon.setVisibility(View.VISIBLE);
                    } else {
                        // 首先判断是否开启拼团
                        if (liveClassInfo.getGroup_set() == 1) {
                            isGroupEnabled = true;
                            groupNum = liveClassInfo.getGroup_num();
                            // With a group of their own, the user's group size, remaining places
                            // and deadline come from the group response. Otherwise the course's
                            // group deadline applies, where 0 means no deadline, so the group
                            // never counts as ended.
                            if (liveGroupInfoResponse.getUser_group() != null) {
                                hasUserGroup = true;
                                groupNum = liveGroupInfoResponse.getUser_group().group_num;
                                restGroupNum = liveGroupInfoResponse.getUser_group().rest_num;
                                if (currentTimestamp < liveGroupInfoResponse.getUser_group().group_end_at) {
                                    isGroupEnded = false;
                                } else {
                                    isGroupEnded = true;
                                }
                            } else {
                                hasUserGroup = false;
                                if (currentTimestamp >= liveClassInfo.getGroup_end_time()
                                        && liveClassInfo.getGroup_end_time() != 0) {
                                    isGroupEnded = true;
                                } else {
                                    isGroupEnded = false;
                                }
                            }

                            // 是否展示拼团信息取决于 can_open 和 items
                            if (liveClassInfo.getCan_open() == 1
                                    && liveGroupInfoResponse.getItems().size() > 0
                                    && !hasUserGroup) {
                                isGroupEnabled = true;
                                bindGroupItems(liveGroupInfoResponse.getItems());
                            } else {
                                // The open-group list shows only when can_open is 1, the server
                                // returned at least one group and the user has no group of their
                                // own. In every other case the title row and old group rows are hidden.
                                groupTitleContainer.setVisibility(View.GONE);
                                groupItemsContainer.removeAllViews();
                                groupItemsContainer.setVisibility(View.GONE);
                            }
                        } else {
                            // Joint signup is on only while now lies strictly between the
                            // activity's begin and end; at either boundary, or without activity
                            // info, it is off.
                            isGroupEnabled = false;
                            hasUserGroup = false;
                            isGroupEnded = false;
                            if (liveClassInfo.getActivity_info() != null) {
                                if (currentTimestamp > liveClassInfo.getActivity_info().begin_at
                                        && currentTimestamp < liveClassInfo.getActivity_info().end_at) {
                                    isJointSignup = true;
                                }
                            } else {
                                isJointSignup = false;
                            }
                        }

                        // Every unbought paid course shows the bar, in one of three layouts: own
                        // active group, group open but not joined, or the normal buttons.
                        bottomView.setVisibility(View.VISIBLE);
                        if (isGroupEnabled && hasUserGroup && !isGroupEnded) {
                            LiveGroupInfoResponse.UserGroup group = liveGroupInfoResponse.getUser_group();
                            // order_state 1 shows only the pay button; order_state 2 shows the
                            // share button with progress and the deadline countdown; any other
                            // state shows the plain signup button.
                            switch (group.order_state) {
                                case 1:
                                    normalActionsView.setVisibility(View.GONE);
                                    groupActionsView.setVisibility(View.VISIBLE);
                                    originalSignupButton.setVisibility(View.GONE);
                                    groupSignupButton.setVisibility(View.GONE);
                                    groupShareButton.setVisibility(View.GONE);
                                    leftTimesView.setVisibility(View.GONE);
                                    groupPayButton.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    normalActionsView.setVisibility(View.GONE);
                                    groupActionsView.setVisibility(View.VISIBLE);
                                    originalSignupButton.setVisibility(View.GONE);
                                    groupSignupButton.setVisibility(View.GONE);
                                    groupShareButton.setVisibility(View.VISIBLE);
                                    leftTimesView.setVisibility(View.VISIBLE);
                                    groupPayButton.setVisibility(View.GONE);
                                    // With 2 places left in a group of 5 the text reads
                                    // '分享完成拼团(2/5)'.
                                    groupShareButton.setText("分享完成拼团(" + restGroupNum
                                            + "/" + groupNum + ")");

                                    long currentTimeMillis = System.currentTimeMillis();
                                    // The group deadline is in seconds and is converted to
                                    // milliseconds before subtracting the current time.
                                    startGroupCountdown(group.group_end_at * 1000L
                                            - currentTimeMillis);
                                    break;
                                default:
                                    normalActionsView.setVisibility(View.VISIBLE);
                                    groupActionsView.setVisibility(View.GONE);
                                    addToCartButton.setVisibility(View.GONE);
                                    bookingButton.setVisibility(View.GONE);
                                    cartView.setVisibility(View.GONE);
                                    signupButton.setVisibility(View.VISIBLE);
                                    signupButton.setText("立报此课程");
                                    signupButton.setLeftTopCornerEnable(true);
                                    signupButton.setLeftBottomCornerEnable(true);
                                    break;
                            }
                        } else if (isGroupEnabled && !hasUserGroup && !isGroupEnded) {//未参加拼团
                            normalActionsView.setVisibility(View.GONE);
                            groupActionsView.setVisibility(View.VISIBLE);
                            originalSignupButton.setVisibility(View.VISIBLE);
                            groupSignupButton.setVisibility(View.VISIBLE);
                            groupShareButton.setVisibility(View.GONE);
                            groupPayButton.setVisibility(View.GONE);
                            groupSignupNowButton.setVisibility(View.GONE);
                            // For a group size of 3 the button reads '3人成团'. A course group
                            // deadline of 0 hides the countdown instead of starting it.
                            groupSignupButton.setText(groupNum + "人成团");
                            long currentTimeMillis = System.currentTimeMillis();
                            if (liveClassInfo.getGroup_end_time() == 0) {
                                leftTimesView.setVisibility(View.GONE);
                            } else {
                                leftTimesView.setVisibility(View.VISIBLE);
                                startGroupCountdown(liveClassInfo.getGroup_end_time()
                                        * 1000L - currentTimeMillis);
                            }
                        } else {
                            normalActionsView.setVisibility(View.VISIBLE);
                            groupActionsView.setVisibility(View.GONE);
                            // The two corner calls on signupButton always receive the same value
                            // in every branch: true when the cart button is hidden, false when it
                            // shows. Keep them in step with addToCartButton's visibility.
                            if ((isGroupEnabled && isGroupEnded) || !PaymentFlags.cartEnabled) {
                                // 拼团已结束等情况下隐藏加入购课单按钮
                                addToCartButton.setVisibility(View.GONE);
                                signupButton.setLeftTopCornerEnable(true);
                                signupButton.setLeftBottomCornerEnable(true);
                            } else {
                                addToCartButton.setVisibility(View.VISIBLE);
                                signupButton.setLeftTopCornerEnable(false);
                                signupButton.setLeftBottomCornerEnable(false);
                            }
                            if (PaymentFlags.cartEnabled) {
                                cartView.setVisibility(View.VISIBLE);
                            } else {
                                cartView.setVisibility(View.GONE);
                            }
                            bookingButton.setVisibility(View.GONE);
                            signupButton.setVisibility(View.VISIBLE);

                            // A course already in the cart shows the grey, disabled 'already
                            // added' button; otherwise the button is enabled in teal and its text
                            // depends on partial purchase and joint signup.
                            if (liveClassInfo.isCart_exist()) {
                                addToCartButton.setEnabled(false);
                                addToCartButton.setStrokeColor(0xffc2c2c2);
                                addToCartButton.setTextColor(0xffc2c2c2);
                                addToCartButton.setText("已加入购课单");
                            } else {
                                addToCartButton.setEnabled(true);
                                addToCartButton.setStrokeColor(0xff00c7bf);
                                addToCartButton.setTextColor(0xff00c7bf);
                                // Partial purchase switches both buttons to remaining-chapter
                                // wording; with 10 chapters and 4 bought, the signup button reads
                                // '报名剩余章节(6)'.
                                if (buySubCount > 0 && buySubCount < subClassCount) {
                                    //联报按钮
                                    if (isJointSignup && PaymentFlags.unionCartEnabled) {
                                        // The orange discount line is added only during an active
                                        // joint-signup window and when unionCartEnabled is set.
                                        SpannableStringBuilder ssb = SpanBuilder.of("剩余章节加入购课单", this)
                                                // 换行
                                                .append("\n")
                                                .append(liveClassInfo.getActivity_info().getDiscountStr())
                                                .size(0.7f)
                                                .color(0xffFFA000).build();
                                        addToCartButton.setText(ssb);
                                    } else {
                                        addToCartButton.setText("剩余章节加入购课单");
                                    }
                                    int leftCount = subClassCount - buySubCount;

                                    signupButton.setText("报名剩余章节(" + leftCount +")");
                                } else {
                                    //联报按钮
                                    if (isJointSignup && PaymentFlags.unionCartEnabled) {
                                        SpannableStringBuilder ssb = SpanBuilder.of("加入购课单", this)
                                                // 换行
                                                .append("\n")
                                                .append(liveClassInfo.getActivity_info().getDiscountStr())
                                                .size(0.7f)
                                                .color(0xffFFA000).build();
                                        addToCartButton.setText(ssb);
                                    } else {
                                        addToCartButton.setText("加入购课单");
                                    }

                                    signupButton.setText("立报此课程");
                                }
                            }
                        }
                    }
                }
                pageHolders.add(holder);
            }
            {
                // Page 2 is a local HTML FAQ; with group buying on, the group rules page is loaded
                // and the third tab is renamed to match.
                ClassInfoDetailHolder holder = new ClassInfoDetailHolder(LiveClassDetailAty.this);
                String filePath = "file:///android_asset/liveclass_qa/index.html";
                if (isGroupEnabled) {
                    filePath = "file:///android_asset/liveclass_qa/index_group.html";
                    tabTitles[2] = "团购须知";
                }
                holder.setAdapter(new ClassQAAdapter(filePath));
                pageHolders.add(holder);
            }
            // The adapter is set only after all three holders exist, and the navigator is
            // refreshed so a renamed third tab shows its new title.
            contentPager.setAdapter(pagerAdapter);
            tabIndicator.getNavigator().notifyDataSetChanged();
        }

        // Called after the flags above are final, because buildPriceText reads isGroupEnabled and
        // isGroupEnded.
        priceView.setText(buildPriceText(liveClassInfo.getPrice(),
                liveClassInfo.isBuy(),
                liveClassInfo.getVirtual_price(),
                liveClassInfo.getGroup_price()));

        // The cart count request is sent only with a remembered login.
        if (App.getInstance().isRememberLogin()) {
            loadCartCount();
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("学科", SubjectRepository.getCurrentSubject().getName());
        map.put("大课标题", liveClassInfo.getSubject());
        map.put("大课状态", "直播课");
        map.put("大课价格", PriceFormatter.format(liveClassInfo.getPrice()));
        AnalyticsTracker.instance.trackEvent(this, "报名中心_课程详情_进入", map);
    }

    /**
     * 预约
     */
    private void bookClass(String goodsIds) {

        // Books the listed chapters for the user's mobile number. On success the page reloads, so
        // the booking is read back from the first chapter and the booking bar disappears. A null
        // response shows a generic failure toast.
        ApiClient.getRetrofit().create(LiveApi.class)
                .bookLiveNoCode(goodsIds, App.getInstance().getUserMobile(), 1)
                .compose(RxSchedulers.ioToMain())
                .compose(bindLifecycle())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        if (response != null) {
                            if (response.getCode() == 1) {
                                App.getInstance().showZhixinToastIcon("预约成功\n可在我的课程中查看", Toast.LENGTH_SHORT);
                                loadClass(classId, courseType);
                            } else {
                                App.getInstance().showZhixinToastIcon(response.getMsg(), Toast.LENGTH_SHORT);
                            }
                        } else {
                            App.getInstance().showZhixinToastIcon("预约失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Only one bottom-bar countdown runs: any previous timer is cancelled first. A deadline
     * already in the past gives a non-positive duration, which makes CountDownTimer finish right
     * away and show all zeros.
     */
    public void startGroupCountdown(long leftTimes) {
        if (groupCountDownTimer != null) {
            groupCountDownTimer.cancel();
            groupCountDownTimer = null;
        }

        groupCountDownTimer = new CountDownTimer(leftTimes, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,999 ms remaining shows as 59 seconds.
                long leftSeconds = millisUntilFinished / 1000L;
                int left_days = DateRangeFormatter.days(leftSeconds);
                int left_hours = DateRangeFormatter.hours(leftSeconds);
                int left_minutes = DateRangeFormatter.minutes(leftSeconds);
                int left_seconds = DateRangeFormatter.seconds(leftSeconds);

                SpannableStringBuilder spannableStringBuilder = SpanBuilder.of("距离团购结束还剩\n", LiveClassDetailAty.this)
                        .append(String.format("%d天 : %02d : %02d : %02d", left_days,
                                left_hours, left_minutes, left_seconds))
                        .color(Color.parseColor("#414141"))
                        .build();
                leftTimesView.setText(spannableStringBuilder);
            }

            @Override
            public void onFinish() {
                SpannableStringBuilder spannableStringBuilder = SpanBuilder.of("距离团购结束还剩\n", LiveClassDetailAty.this)
                        .append(String.format("%d天 : %02d : %02d : %02d",0,0,0,0))
                        .color(Color.parseColor("#414141"))
                        .build();
                leftTimesView.setText(spannableStringBuilder);
            }
        };

        groupCountDownTimer.start();
    }

    /**
     * Stops every per-row group timer, skipping null entries, and drops the list so the next
     * createGroupItemView starts a new one; then stops the bottom-bar timer.
     */
    public void cancelCountdowns() {
        if (countDownTimers != null) {
            for (CountDownTimer countDownTimer : countDownTimers) {
                if (countDownTimer == null) continue;
                countDownTimer.cancel();
            }
            countDownTimers.clear();
            countDownTimers = null;
        }
        if (groupCountDownTimer != null) {
            groupCountDownTimer.cancel();
            groupCountDownTimer = null;
        }
    }

    /**
     * The form dialog is dismissed before the activity tears down. Unregistering from EventBus and
     * cancelling the timers keep reload events and ticks from reaching a destroyed page.
     */
    @Override
    public void onDestroy() {
        if (courseFormDialog != null) {
            courseFormDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelCountdowns();
    }

    /**
     * Chooses one of five price texts: '免费课' for price 0 whatever the other values, an empty
     * string once bought, and for an active group the small grey original price, the group icon
     * and the red group price. A positive oldPrice gives a small bold grey old price before the
     * current one; otherwise only the currency symbol and the price are shown.
     */
    public CharSequence buildPriceText(int price, boolean isBuy, int oldPrice, int groupPrice) {
        if (price == 0) {
            return "免费课";
        } else {
            if (isBuy) {
                return "";
            } else {
                if (isGroupEnabled && !isGroupEnded) {
                    Bitmap tuanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tuan_small);
                    return SpanBuilder.of("", this)
                            .append("原价" + PriceFormatter.SYMBOL + PriceFormatter.format(price))
                            .size(0.6f).color(textThirdColor)
                            .append(" ")
                            .append("团").size(0.6f).image(tuanBitmap)
                            .append(" ")
                            .append(PriceFormatter.SYMBOL).size(0.6f).color(dangerColor)
                            .append(PriceFormatter.format(groupPrice)).size(0.72f).color(dangerColor)
                            .build();
                } else if (oldPrice > 0) {
                    return SpanBuilder.of("", this)
                            .append(PriceFormatter.SYMBOL + PriceFormatter.format(oldPrice))
                            .size(0.6f).bold().color(textThirdColor)
                            .append(PriceFormatter.SYMBOL).size(0.6f)
                            .append(PriceFormatter.format(price)).size(1f)
                            .build();
                } else {
                    return SpanBuilder.of("", this)
                            .append(PriceFormatter.SYMBOL).size(0.5f)
                            .append(PriceFormatter.format(price)).size(1f)
                            .build();
                }
            }
        }
    }

    /**
     * Older order path that opens OrderConfirmAty with a Bundle instead of an OrderGroup. It needs
     * a rendered live course, because it reads the chapter adapter's unpaid count and totals.
     */
    @Deprecated
    public void submitLiveOrder(boolean isGroup, int activity_id) {

        int price = liveClassInfo.getPrice();

        HashMap<String, Object> map = new HashMap<>();
        Subject subject = SubjectRepository.getCurrentSubject();
        map.put("学科", subject.getName());
        map.put("大课标题", liveClassInfo.getSubject());
        map.put("小课数量", subClassAdapter.countUnpaid());
        map.put("课程总价", price);
        AnalyticsTracker.instance.trackEvent(this, "报名中心_课程详情_报名_点击", map);
        OrderCreateProductInfo createProductInfo = new OrderCreateProductInfo();
        List<OrderCreateItem> orderCreateItems = new ArrayList<>();
        // The arrays are sized by the adapter's unpaid count. If the course lists more unbought
        // chapters than that, the method returns early without opening the confirm page.
        String[] subjects = new String[subClassAdapter.countUnpaid()];
        int[] prices = new int[subClassAdapter.countUnpaid()];
        String liveSubject = liveClassInfo.getSubject();
        int index = 0;
        for (LiveSubClassLight subClass : liveClassInfo.getSubclass()) {
            if (subClass.isBuy()) continue;
            OrderCreateItem orderInfo = new OrderCreateItem();
            orderInfo.product_id = subClass.getSubclass_id();
            orderInfo.product_type = 3;
            orderCreateItems.add(orderInfo);

            if (index < prices.length) {
                subjects[index] = subClass.getSubject();
                prices[index] = subClass.getPrice();
                index++;
            } else {
                return;
            }
        }
        createProductInfo.setProducts_info(orderCreateItems);
        // With group buying on, the order carries activity type 1 with the given id, and the price
        // sent becomes the course group price.
        if (isGroupEnabled) {
            createProductInfo.extra.activity_id = activity_id;
            createProductInfo.extra.activity_type = 1;
            price = liveClassInfo.getGroup_price();
        }
        Gson gson = new Gson();

        String className = classId;
        int status = 0;//未开始
        // Computes to 899 and is passed as where_from.
        int orderWhere = 8 * 100 + 99;//课程详情报名

        createProductInfo.setClass_id(className);
        createProductInfo.setPrice(PriceFormatter.format(price));
        String createOrderInfo = gson.toJson(createProductInfo);

        long currentTimestamp = System.currentTimeMillis() / 1000L;
        // Status is 0 before begin_at, 1 strictly between begin and end, and 2 otherwise, so a
        // timestamp exactly equal to begin_at yields 2.
        if (currentTimestamp < liveClassInfo.getBegin_at()) {//未开始
            status = 0;
        } else if (currentTimestamp > liveClassInfo.getBegin_at() && currentTimestamp < liveClassInfo.getEnd_at()) {//正在直播
            status = 1;
        } else {//已结束
            status = 2;
        }

        boolean hasStartedOrFinishedSubClass = false;
        for (LiveSubClassLight subClass : liveClassInfo.getSubclass()) {
            if (currentTimestamp >= subClass.getBegin_at()) {
                hasStartedOrFinishedSubClass = true;
                break;
            }
        }

        Bundle extras = new Bundle();
        extras.putStringArray("subclass_subjects", subjects);
        extras.putIntArray("subclass_price", prices);
        extras.putString("class_subject", liveSubject);
        extras.putString("pruducts_info", createOrderInfo);
        extras.putInt("where_from", orderWhere);
        extras.putString("class_id", className);
        extras.putBoolean("is_support_refund", liveClassInfo.getCan_refund() == 1);
        extras.putBoolean("is_need_address", liveClassInfo.getNeed_address() == 1);
        extras.putInt("status", status);
        extras.putBoolean("has_started_or_finished_subclass", hasStartedOrFinishedSubClass);
        extras.putBoolean("group_pay", isGroup);
        // total_price and need_pay_price receive the same value: the group total for a group
        // payment, otherwise the unpaid total.
        extras.putInt("total_price", isGroup ? subClassAdapter.getGroupPriceTotal() : subClassAdapter.getUnpaidTotalPrice());
        extras.putInt("need_pay_price", isGroup ? subClassAdapter.getGroupPriceTotal() : subClassAdapter.getUnpaidTotalPrice());
        extras.putInt("subclass_count", subClassAdapter.countUnpaid());

        OrderConfirmAty.start(activity, extras);
    }

    /**
     * Builds a horizontal teacher list with a new adapter on every call and wires
     * teacherClickListener to it.
     */
    public void bindTeachers(List<Teachers_info> teachers_infoList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        teachersRecyclerView.setLayoutManager(layoutManager);
        teacherAdapter = new TeacherAdapter();
        teacherAdapter.setItemClickListener(teacherClickListener);
        teachersRecyclerView.setAdapter(teacherAdapter);
        teacherAdapter.setTeachers(teachers_infoList);
    }

    /**
     * Opens the teacher's page in the in-app browser, with a test or release host chosen by the
     * release flag and the teacher's unique name appended. A teacher without a unique name does
     * nothing.
     */
    public OnTitleClickListener teacherClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Teachers_info teacherInfo = teacherAdapter.teachers.get(position);

            Log.d(TAG, "teacherInfo " + teacherInfo + " " + position);
            if (!TextUtils.isEmpty(teacherInfo.getUnique_name())) {
                String baseUrl = "";
                if (!App.getInstance().isRelease()) {
                    baseUrl = "http://zt.school-test.example/teacherdetail/";
                } else {
                    baseUrl = "https://zt.school-site.example/teacherdetail/";
                }
                BrowerActivity.launch(activity, baseUrl + teacherInfo.getUnique_name());
            }
        }
    };

    /**
     * The first group is shown inline. When there is more than one group, every group, including
     * the first, also gets a second row for the panel, and the 'more' link appears. With 3 groups
     * that is 4 rows and 4 countdown timers; with one group the panel receives an empty list.
     */
    public void bindGroupItems(List<GroupItem> items) {
        groupItemsContainer.removeAllViews();
        groupViews.clear();
        int index = 0;
        for (GroupItem item : items) {
            if (index == 0) {
                groupItemsContainer.addView(createGroupItemView(item));
            }
            if (items.size() > 1) {
                groupViews.add(createGroupItemView(item));
            }
            index++;
        }

        moreGroupView.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        groupTitleContainer.setVisibility(View.VISIBLE);
        groupDialogHelper.setItems(groupViews);

        groupItemsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one open-group row showing the leader's avatar and name, the places still missing
     * with a live countdown, and a join button.
     */
    public View createGroupItemView(final GroupItem groupItem) {
        View groupView = LayoutInflater.from(this).inflate(R.layout.layout_class_detail_group_item,
                groupItemsContainer, false);
        ImageView avatar = (ImageView) groupView.findViewById(R.id.imageView);
        TextView desp = (TextView) groupView.findViewById(R.id.text1);
        TextView joinBtn = (TextView) groupView.findViewById(R.id.text2);
        String name = "", thumb = "";
        // The first member with is_leader 1 is taken. Without one, name and thumb stay empty, and
        // Glide is given the default avatar as placeholder and error image.
        for (GroupItem.MemberInfo item : groupItem.getMembers_info()) {
            if (item.is_leader == 1) {
                name = item.name;
                thumb = item.avatar;
                break;
            }
        }
        // Names longer than three characters are cut: 'abcdef' becomes 'abc...', while 'abc' stays
        // as is.
        if (name.length() > 3) {
            name = name.substring(0, 3) + "...";
        }
        Glide.with(LiveClassDetailAty.this)
                .load(thumb)
                .transform(new CropCircleTransformation(LiveClassDetailAty.this))
                .placeholder(R.drawable.img_avantar_default)
                .error(R.drawable.img_avantar_default)
                .into(avatar);

        if (countDownTimers == null) {
            countDownTimers = new ArrayList<>();
        }
        final String badge = name;
        // The group end time is in seconds; it is converted to milliseconds and the current time
        // subtracted to get the countdown length.
        CountDownTimer countDownTimer = new GroupCountdownTimer(groupItem.group_end_time * 1000L
                - System.currentTimeMillis(), 1000L, LiveClassDetailAty.this, new GroupCountdownTimer.TickListener() {
            @Override
            public void onTick(long millisUntilFinishe) {
                long leftSeconds = millisUntilFinishe / 1000L;
                int left_days = DateRangeFormatter.days(leftSeconds);
                int left_hours = DateRangeFormatter.hours(leftSeconds);
                int left_minites = DateRangeFormatter.minutes(leftSeconds);
                int left_seconds = DateRangeFormatter.seconds(leftSeconds);

                SpannableStringBuilder spannableStringBuilder = SpanBuilder.of(badge, desp.getContext())
                        .append("  还差")
                        .append("" + (groupItem.group_num - groupItem.getMembers_info().size())).color(Color.parseColor("#EF3A58"))
                        .append("人拼团成功  ")
                        .append(String.format("%d天 : %02d : %02d : %02d", left_days,
                                left_hours, left_minites, left_seconds))
                        .build();
                desp.setText(spannableStringBuilder);
            }

            @Override
            public void onFinish() {

            }
        });

        // Each timer is recorded so cancelCountdowns can stop it on the next render or in
        // onDestroy.
        countDownTimer.start();
        countDownTimers.add(countDownTimer);

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Unlike onClick, this button opens the login screen directly, without a dialog. A
                // logged-in user joins this row's group through a group signup with its group_id.
                if (!App.getInstance().isRememberLogin()) {
                    NewLoginActivity.launch(LiveClassDetailAty.this);
                } else {
                    submitSignup(true, groupItem.group_id);
                    if(liveClassInfo != null) {
                        HashMap<String, Object> prop = new HashMap<>();
                        prop.put("学科", subjectName);
                        prop.put("大课状态", liveClassInfo.getClassState());
                        prop.put("大课名称", liveClassInfo.getSubject());
                        prop.put("大课 ID", liveClassInfo.getClass_id());
                        prop.put("原价", PriceFormatter.format(liveClassInfo.getPrice()));
                        prop.put("拼团价", PriceFormatter.format(liveClassInfo.getGroup_price()));
                        prop.put("成团人数", liveClassInfo.getGroup_num());
                        AnalyticsTracker.instance.trackEvent(LiveClassDetailAty.this, "课程详情_去参团_点击", prop);
                    }
                    if (offlineClassInfo != null) {
                        HashMap<String, Object> prop = new HashMap<>();
                        prop.put("学科", subjectName);
                        prop.put("大课状态", offlineClassInfo.getClassState());
                        prop.put("大课名称", offlineClassInfo.getTitle());
                        prop.put("大课 ID", offlineClassInfo.getClassId());
                        prop.put("原价", PriceFormatter.format(offlineClassInfo.getRealPrice()));
                        prop.put("拼团价", offlineClassInfo.getActivityInfo() != null ?
                                PriceFormatter.format(offlineClassInfo.getActivityInfo().getGroupPrice()) : "未知");
                        prop.put("成团人数", offlineClassInfo.getActivityInfo() != null ?
                                offlineClassInfo.getActivityInfo().getGroupNum() : "未知");
                        AnalyticsTracker.instance.trackEvent(LiveClassDetailAty.this, "课程详情_去参团_点击", prop);
                    }
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return groupView;
    }

    /**
     * Start and end times are in seconds and multiplied by 1000 for Date. They are formatted as
     * yyyy.MM.dd with the device's default locale and time zone and joined with '-'; the progress
     * shows begun chapters over the total.
     */
    public void bindScheduleInfo(long starttime, long finishtime, int beginSchedulecounts, int schedulecounts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String start_text = sdf.format(new Date(starttime * 1000));
        String end_text = sdf.format(new Date(finishtime * 1000));
        timeView.setText(start_text + "-" + end_text);
        progressView.setText("已进行" + beginSchedulecounts + "/" + schedulecounts);
    }

    /**
     * Pages are the views of pageHolders, and the count comes from tabTitles. Each holder's view
     * has to be a RecyclerView for the cast, and the same view is added and removed again as the
     * pager recycles pages, so identity is enough for isViewFromObject.
     */
    public class ClassDetailPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = (RecyclerView) pageHolders.get(position).getView();
            container.addView(recyclerView);
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageHolders.get(position).getView());
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
