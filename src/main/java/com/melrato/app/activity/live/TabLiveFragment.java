/*
 * Builds the live-course tab screen, with two modes: a competition mode with fixed tabs per
 * subject, and an in-school mode whose tabs, course-type chips and difficulty list come from
 * cached navigation JSON for the chosen grade. Both modes share one ViewPager and one
 * MagicIndicator; switchTabMode swaps between SystemPagerAdapter and SubjectPagerAdapter, and
 * tabTitles feeds both the indicator and the subject adapter. Pages are created lazily and kept in
 * systemPages or subjectPages by position; a pull-to-refresh refreshes the current page. Subject
 * changes arrive through EventBus and rebuild the screen via onStateChanged. The host activity
 * must implement HighLightListener, which is told when to show the guide and when content is
 * ready.
 */
package com.melrato.app.activity.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.api.rxjava.ZXSubscriberNew;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.ldl.SolvivelNavigateResponse;
import com.melrato.app.bean.live.GaokaoNavigate;
import com.melrato.app.bean.main.LeaderCheckBean;
import com.melrato.app.bean.main.SwitchBean;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.vip_card.VipCardBean;
import com.melrato.app.widget.MultiPointerViewPager;
import com.melrato.app.widget.ZXIndicatorTitleView;
import com.melrato.app.widget.dialog.SVIPDialog;
import com.melrato.app.widget.dialog.SubjectSelectDialog;

import app.api.SwitchApi;
import app.api.UserApi;
import app.api.VipCardApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.subject.SubjectRepository;
import app.solvivel.contract.SolvivelNavigateContract;
import app.solvivel.contract.SolvivelNavigatePresenterImpl;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.router.PageRouter;
import app.live.ui.CourseStateListener;
import app.live.ui.LiveFilterTarget;
import app.common.core.ui.live.LivePage;
import app.common.core.ui.live.LiveTopicPage;
import app.live.ui.filter.LiveFilterDrawer;
import payment.popup.PaymentFlags;
import app.util.AnalyticsTracker;
import app.util.ClickUtils;
import app.util.DateRangeFormatter;
import app.util.DensityUtils;
import app.util.SpUtil;
import app.util.ThemeColorUtil;
import app.util.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import razerdp.basepopup.BasePopupWindow;

import rx.Observable;

/**
 * Host activity must implement HighLightListener (checked in onAttach); the presenter reports
 * navigation data through showNavigate, and onStateChanged rebuilds the whole view tree after a
 * subject switch.
 */
public class TabLiveFragment extends BaseFragment implements SolvivelNavigateContract.SolvivelNavigateView, CourseStateListener {

    /**
     * Set in onAttach from the host activity; every guide and content-ready signal goes through
     * it.
     */
    public HighLightListener highLightListener;
    /**
     * Guide preference value read on view creation and on each show; 1 means the guide overlay
     * should be displayed.
     */
    public int guideState;

    public static final String TAG = "TabLiveFragment";
    /**
     * Minimum gap in milliseconds between two handled clicks on the SVIP icon.
     */
    public static final int CLICK_INTERVAL_MS = 1000;

    /**
     * Static, so the SVIP click throttle is shared by every instance of this fragment, not kept
     * per instance.
     */
    public static long lastClickTime;
    /**
     * Page size passed to the VIP card request; the request always asks for page currentPage,
     * which stays 1.
     */
    public static final int PAGE_SIZE = 10;
    public final int tabPadding = DensityUtils.dp2px(8f);

    public final int tabHeight = DensityUtils.dp2px(30f);

    public int titleSelectedColor;//标题栏主标题选中的颜色
    public int titleNormalColor;//标题栏主标题未选中的颜色

    /**
     * Parsed navigation data: first from the cached preference in onCreateView, then replaced by
     * the presenter in showNavigate. In-school mode does nothing while it is null.
     */
    public SolvivelNavigateResponse navigateResponse;
    public SolvivelNavigatePresenterImpl presenter;

    public MultiPointerViewPager viewPager;
    public MagicIndicator magicIndicator;

    public SystemPagerAdapter systemAdapter;
    public SubjectPagerAdapter subjectAdapter;

    public DrawerLayout drawerLayout;

    public int tabSelectedColor;//选中的颜色
    public int tabIndicatorColor;

    public ImageView svipIcon;
    public ImageView filterIcon;

    /**
     * Rebuilds course-type chips and difficulty labels for currentCourseItem; it must be created
     * before initViews runs.
     */
    public CourseTypeLoader courseTypeLoader;

    public Subject currentSubject;

    /**
     * The in-school subject type whose course-type map drives the chips and difficulty lookup; set
     * to the first item of a grade, then to the item at the settled page.
     */
    public SolvivelNavigateResponse.Item currentCourseItem;

    public int normalTextColor;    // 课程类型未选中时的文字颜色
    public int selectedTextColor;
    public int shadowColor;
    public int selectedBgColor;

    public final String[] systemTabTitles = new String[]{"系统课", "专题课", "讲座"};
    /**
     * Titles shown by the indicator and counted by SubjectPagerAdapter; points at systemTabTitles
     * in competition mode and at the grade's subject-type texts in in-school mode.
     */
    public String[] tabTitles = systemTabTitles;

    /**
     * Set by event EC_10020 and cleared whenever the fragment is hidden, so a deferred rebuild
     * runs only when the event arrives while hidden and the fragment is then shown.
     */
    public boolean needsRefresh = false;
    public LiveFilterDrawer filterPopup;
    /**
     * Holds the in-school filter state: grade, selected course type, difficulty list and selected
     * difficulty, all read by the pages.
     */
    public GaokaoNavigate navigate = new GaokaoNavigate();
    /**
     * Items of the difficulty dialog; index 0 is always the "全部" entry, and loadDifficulty
     * replaces the array per course type.
     */
    public String[] difficultyLabels = {"全部"};

    public TextView switchSubjectsView;

    public TextView titleView;
    public TextView titleView2;
    public LinearLayout bannerContainer;
    public TextView difficultyView;
    public SolvivelNavigateResponse.Grade currentGrade;

    public RefreshLayout refreshLayout;
    public View solvivel2Layout;//课内导航
    /**
     * The chip views currently in bannerContainer; used to deselect the other chips when one is
     * clicked and cleared whenever the chips are rebuilt.
     */
    public List<View> courseTypeViews = new ArrayList<>();
    /**
     * Tab mode; 0 shows the fixed competition tabs, 1 shows the grade-based in-school tabs. Only
     * switchTabMode and onStateChanged change it.
     */
    public int currentTabMode = 0;// 0 竞赛 1 课内
    public View courseSystemView;//课程体系指南
    /**
     * Last page the pager settled on; the adapter-change listener restores it when a new adapter
     * is set.
     */
    public int pageIndex = 0;
    /**
     * Competition pages indexed like systemTabTitles; cleared in onStateChanged so fresh pages are
     * built for the new subject.
     */
    public List<LiveFilterTarget> systemPages = new ArrayList<>();//竞赛页面列表
    /**
     * In-school pages indexed like tabTitles; rebuilt in full whenever the grade or course type
     * changes.
     */
    public List<LivePage> subjectPages = new ArrayList<>();

    public int currentPage = 1;

    /**
     * Values from the first VIP card, passed as route parameters when the SVIP icon is clicked.
     */
    public int vipCardId;
    public String vipBeginAt;
    public String vipEndAt;
    /**
     * Launch argument; when it is 1, a successful VIP load may show the one-time SVIP dialog,
     * after which it is reset to 0.
     */
    public int fromActivity = 0;
    /**
     * Kept so setupViewPager can remove the previous listener before adding a new one, since
     * initViews and so setupViewPager run again on every subject change.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Static holder for the view the guide highlights; set in onViewCreated and cleared in
     * onDestroyView so the view is not kept after destruction.
     */
    public static class GuideHolder {
        public static View guideView;
    }


    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops rapid repeat taps before routing to the search page with empty parameters.
            if (ClickUtils.isFastClick()) {
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            PageRouter.route(getContext(), PageRouter.ROUTES.get("search"), params);
        }
    };
    /**
     * Indicator adapter shared by both modes; it reads tabTitles on each rebuild, so
     * notifyDataSetChanged must follow any change of that array.
     */
    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ZXIndicatorTitleView titleView = null;
            titleView = new ZXIndicatorTitleView(context);
            titleView.setText(tabTitles[index]);
            // Horizontal padding is twice tabPadding, 16dp each side, since tabPadding is 8dp.
            titleView.setPadding(tabPadding * 2, 0, tabPadding * 2, 0);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a title moves the pager; the indicator follows through the
                    // ViewPagerHelper binding made in setupViewPager.
                    viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // MODE_EXACTLY draws the line at the fixed 16dp width set below instead of the width
            // of the title.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setRoundRadius(DensityUtils.dp2px(2f));
            indicator.setYOffset(DensityUtils.dp2px(0f));
            indicator.setColors(tabSelectedColor);
            indicator.setLineHeight(DensityUtils.dp2px(2f));
            indicator.setLineWidth(DensityUtils.dp2px(16f));
            return indicator;
        }
    };
    public View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The second title switches to in-school mode only once navigation data exists; any
            // other view passed here switches to competition mode.
            if (view.getId() == R.id.tv_title2) {
                if (navigateResponse == null) {
                    return;
                }
                switchTabMode(1, false);
            } else {
                switchTabMode(0, false);
            }
        }
    };
    public View.OnClickListener difficultyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Finds the dialog's preselected row by matching the current label against
            // difficultyLabels; the last match wins, and an empty label keeps row 0.
            String label = navigate.difficult.getLabel();
            int init = 0;
            for (int i = 0; i < difficultyLabels.length; i++) {
                if (TextUtils.isEmpty(label)) {
                    init = 0;
                } else if (label.equals(difficultyLabels[i])) {
                    init = i;
                }
            }
            int finalInit = init;
            new AlertDialog.Builder(getContext())
                    .setTitle("选择难度")
                    .setSingleChoiceItems(difficultyLabels, init, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing the row that was already selected only closes the dialog;
                            // no state changes and no pages refresh.
                            dialog.dismiss();
                            if (which == finalInit) {
                                return;
                            }
                            if (which < difficultyLabels.length) {
                                navigate.difficult.setLabel(difficultyLabels[which]);
                                // Scans the parsed difficulties for the chosen label: each
                                // non-matching entry before the match resets the value to empty, a
                                // match copies its value and stops, and no match leaves the value
                                // empty.
                                List<SolvivelNavigateResponse.Difficult> difficulties = navigate.difficulties;
                                if (difficulties != null) {
                                    for (SolvivelNavigateResponse.Difficult difficult : difficulties) {
                                        if (difficultyLabels[which].equals(difficult.getLabel())) {
                                            navigate.difficult.setValue(difficult.getValue());
                                            break;
                                        } else {
                                            navigate.difficult.setValue("");
                                        }
                                    }
                                }
                                // Takes the text after the first "(" up to the next ")"; a label
                                // such as "Level (Hard)" shows "Hard", and a label without
                                // parentheses is shown whole.
                                Pattern pa = Pattern.compile("(?<=\\()[^\\)]+");
                                Matcher m = pa.matcher(navigate.difficult.getLabel());
                                if (m.find()) {
                                    difficultyView.setText(m.group());
                                } else {
                                    difficultyView.setText(navigate.difficult.getLabel());
                                }
                                // Every in-school page reloads with the new difficulty; pages that
                                // are not LiveFilterTarget are cast to LiveTopicPage, the only
                                // other kind createSubjectPage builds.
                                if (subjectPages != null) {
                                    for (LivePage page : subjectPages) {
                                        if (page instanceof LiveFilterTarget) {
                                            ((LiveFilterTarget) page).refresh();
                                        } else {
                                            ((LiveTopicPage)page).refresh();
                                        }
                                    }
                                }
                            }
                        }
                    }).show();
        }

    };



    /**
     * The same subject dialog serves both modes: in competition mode the key changes the account's
     * subject on the server, and in in-school mode it picks a grade locally.
     */
    public SubjectSelectDialog.OnSubjectSelectedListener subjectSelectListener = new SubjectSelectDialog.OnSubjectSelectedListener() {
        @Override
        public void onSubjectSelected(String subjectKey, String subjectName) {
            if (currentTabMode == 0) {
                switchSubjectRemote(subjectKey, subjectName);
            } else if (currentTabMode == 1) {
                selectGrade(subjectKey, subjectName);
            }
        }
    };

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Fails fast when the host activity cannot receive guide and content-ready callbacks,
        // since later code calls highLightListener without checks.
        if (!(context instanceof HighLightListener)) {
            throw new IllegalArgumentException("activity must implements OnHighLightListener");
        }
        highLightListener = (HighLightListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the launch flag from the arguments set by newInstance; without arguments
        // getArguments would be null here.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_tab_live2, container, false);
        fromActivity = getArguments().getInt("from_activity", 0);

        // Uses the cached navigation JSON first, so in-school mode can work before the presenter's
        // request returns.
        String json = SpUtil.readString(getContext(), PrefKeys.KEY_SOLVIVEL_NAVIGATE);
        if (!TextUtils.isEmpty(json)) {
            navigateResponse = new Gson().fromJson(json, SolvivelNavigateResponse.class);
        }
        presenter = new SolvivelNavigatePresenterImpl(getContext(), this);
        presenter.loadNavigate();
        courseTypeLoader = new CourseTypeLoader(this, getContext());

        // The difficulty holder must exist before initViews, because the difficulty click listener
        // and loadDifficulty write into it.
        navigate.difficult = new SolvivelNavigateResponse.Difficult();
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this);

        initViews(v, false);
        return v;
    }



    /**
     * Presenter callback: stores fresh navigation data and grade; the tabs are rebuilt only on the
     * next mode switch or grade choice.
     */
    @Override
    public void showNavigate(String grade, SolvivelNavigateResponse navigate) {
        this.navigateResponse = navigate;
        this.navigate.grade = grade;
    }

    @Override
    public void showGradeTitle(String gradeTitle) {

    }

    @Override
    public void showData(SolvivelNavigateContract.NavigatePresenter navigatePresenter) {

    }

    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return null;
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindUntilEvent(@NonNull com.trello.rxlifecycle.android.ActivityEvent event) {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible it runs a pending rebuild, then shows or hides the
        // guide from the stored preference; hiding only clears the pending flag.
        if (!hidden) {
            if (needsRefresh) {
                try {
                    onStateChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The preference is read again on every show, so a guide state changed while the
            // fragment was hidden takes effect now.
            guideState = SpUtil.getInt(getContext(), PrefKeys.KEY_IS_SHOW_GUIDE, -1);
            if (guideState == 1) {// 展示引导
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (highLightListener != null) {
                            highLightListener.showGuide(GuideHolder.guideView, R.layout.layer_subjects_guide);
                        }
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (highLightListener != null) {
                            highLightListener.hideGuide();
                        }
                    }
                });
            }
        } else {
            needsRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart entry is shown or hidden on every resume, because the payment flag can change
        // while the fragment is paused.
        View cartView = getView().findViewById(R.id.cartView);
        cartView.setVisibility(PaymentFlags.cartEnabled ? View.VISIBLE : View.GONE);
        // Decides who signals that content is ready: with no guide and a logged-in user, the VIP
        // card request does it later; with no guide and no login, it is signalled now; with the
        // guide showing, nothing is signalled from here.
        if (SpUtil.getInt(getContext(), PrefKeys.KEY_IS_SHOW_GUIDE, -1) != 1) {
            if (App.getInstance().isRememberLogin()) {
                // Defers the VIP request until the main queue is idle; returning false removes the
                // idle handler after one run.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        loadVipCard(currentPage, PAGE_SIZE, 2);
                        return false;
                    }
                });
            } else {
                fromActivity = 0;
                highLightListener.onContentReady();
            }
        } else {
            fromActivity = 0;
        }
        // Runs on every resume so the main title follows the server switch.
        loadLeaderCheck();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the highlight target before the guide check below, which passes it to the host.
        GuideHolder.guideView = view.findViewById(R.id.guide_view_1);

        guideState = SpUtil.getInt(getContext(), PrefKeys.KEY_IS_SHOW_GUIDE, -1);
        if (guideState == 1) {// 展示引导
            // Posted so the guide is shown after the view is laid out and the target has a size.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (highLightListener != null) {
                        highLightListener.showGuide(GuideHolder.guideView, R.layout.layer_subjects_guide);
                    }
                }
            });

        }

    }

    /**
     * Saves the chosen grade even when navigation data is missing, so applyGradeSubjects picks it
     * up once the data arrives.
     */
    private void selectGrade(String gradeKey, String grade) {
        SpUtil.putString(getContext(), PrefKeys.KEY_SOLVIVEL_GRADE, grade);
        if (navigateResponse == null) {
            return;
        }
        // Looks up the grade by its display name, the same key applyGradeSubjects reads back from
        // preferences.
        currentGrade = navigateResponse.getData().get(grade);
        navigate.grade = grade;
        // Old pages are dropped before the rebuild so no page of the previous grade survives.
        subjectPages.clear();
        try {
            applyGradeSubjects();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * EC_10019, posted after a successful subject switch, rebuilds immediately; EC_10020 only
     * marks that a rebuild is needed when the fragment is next shown.
     */
    @Subscribe
    public void onEvent(Event event) {
        if (event != null) {
            if (event.getCode() == C.EventCode.EC_10019) {
                try {
                    onStateChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (event.getCode() == C.EventCode.EC_10020) {
                needsRefresh = true;
            }
        }
    }

    /**
     * Reads a server switch that sets the main title: when the switch is on, the target of the
     * first item whose source is "竞赛" is stored; when it is off, "竞赛" itself is stored; in both
     * cases the title then shows the stored value.
     */
    private void loadLeaderCheck() {
        ApiClient.getPassportRetrofit().create(SwitchApi.class)
                .getFuncSwitch("leader_check")
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<SwitchBean>(getContext()) {
                    @Override
                    public boolean consumeError(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onSuccess(SwitchBean response) {
                        if (response.getCode() == 1) {
                            if (response.getData() != null) {
                                if (response.getData().getSwitch() == 1) {
                                    LeaderCheckBean leaderCheckList = ApiClient.createGson().fromJson(response.getData().getExtra(), LeaderCheckBean.class);
                                    // Stops at the first matching item; if none matches, the
                                    // stored value from an earlier run stays in place.
                                    for (LeaderCheckBean.LeaderCheckBeanItem leaderCheckItem : leaderCheckList) {
                                        if ("竞赛".equals(leaderCheckItem.getSource())) {
                                            // The response can arrive after the fragment is
                                            // detached, when getContext would no longer be usable,
                                            // so each write is guarded.
                                            if (isAdded()) {
                                                SpUtil.put(getContext(), PrefKeys.KEY_LEADER_CHECK, leaderCheckItem.getTarget());
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (response.getData().getSwitch() == 0) {
                                    if (isAdded()) {
                                        SpUtil.put(getContext(), PrefKeys.KEY_LEADER_CHECK, "竞赛");
                                    }
                                }
                                if (isAdded()) {
                                    titleView.setText(SpUtil.getString(getContext(), PrefKeys.KEY_LEADER_CHECK));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Called on every initViews, so it creates a fresh competition adapter and replaces, rather
     * than adds to, the page-change listener.
     */
    private void setupViewPager() {
        systemAdapter = new SystemPagerAdapter();
        viewPager.setAdapter(systemAdapter);
        // Keeps up to 7 pages on each side alive, which covers every competition tab, so pages are
        // not destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(7);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int currentPosition) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Work happens only when scrolling settles, so a swipe across several tabs is
                // handled once, for the final page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int index = viewPager.getCurrentItem();
                    pageIndex = index;
                    if (currentTabMode == 0) {
                        // Competition mode reports a page-load analytics event for tabs 0 to 2,
                        // tagged with the current subject name.
                        String subjectName = SubjectRepository.getCurrentSubject().getName();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("学科", subjectName);
                        String pageEventName = "";

                        if (index == 0) {
                            pageEventName = "系统课_页面加载";
                        } else if (index == 1) {
                            pageEventName = "专题课_页面加载";
                        } else if (index == 2) {
                            pageEventName = "免费课_页面加载";
                        }
                        AnalyticsTracker.INSTANCE.trackEvent(getContext(), pageEventName, params);
                    } else if (currentTabMode == 1) {
                        // In in-school mode the settled page picks the subject type; reloading the
                        // course types may reset navigate.courseType when the old type is missing
                        // from the new item, and that change triggers a full page rebuild.
                        if (currentGrade != null && index >= 0 && index < currentGrade.getSubject_type().size()) {
                            currentCourseItem = currentGrade.getSubject_type().get(index);
                            // The course type is saved before the reload so a change made by
                            // loadCourseTypes can be detected.
                            String courseType = navigate.courseType;
                            courseTypeLoader.loadCourseTypes();
                            if (!TextUtils.isEmpty(courseType) && !courseType.equals(navigate.courseType)) {
                                if (subjectPages != null) {
                                    refreshSubjectPages();
                                    subjectAdapter.notifyDataSetChanged();
                                }
                            }
                            courseTypeLoader.loadDifficulty(navigate.courseType);
                        }
                    }

                    // A page that has not loaded yet triggers a pull-to-refresh; the refresh
                    // listener then refreshes that page.
                    int position = viewPager.getCurrentItem();
                    if (currentTabMode == 0 && systemPages != null && position >= 0 && position < systemPages.size()) {
                        LiveFilterTarget target = systemPages.get(position);
                        if (target != null && !target.loaded) {
                            // not loaded, refresh
                            refreshLayout.autoRefresh();
                        }
                    }

                    if (currentTabMode == 1 && subjectPages != null && position >= 0 && position < subjectPages.size()) {
                        LivePage page = subjectPages.get(position);
                        if (page != null) {
                            if (page instanceof LiveFilterTarget) {
                                if (!((LiveFilterTarget) page).loaded) {
                                    // not loaded, refresh
                                    refreshLayout.autoRefresh();
                                }
                            } else {
                                if(!((LiveTopicPage)page).loaded){
                                    refreshLayout.autoRefresh();
                                }
                            }
                        }
                    }

                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Every setAdapter call restores the last settled page; ViewPager clamps an index past the
        // end to the last page.
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                // For example, pageIndex 2 with a new adapter of 3 pages gives index 2.
                int index = Math.min(pageIndex, newAdapter.getCount());
                viewPager.setCurrentItem(index);
            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // With the pivot at 0.25, the navigator scrolls so the selected title sits about a quarter
        // of the way from the left.
        commonNavigator.setScrollPivotX(.25f);
        commonNavigator.setAdjustMode(false);

        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // 指示器与 ViewPager 联动
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Builds all listeners and views, and runs again with dataChanged true from onStateChanged, so
     * each step here must be safe to repeat on the same view tree.
     */
    private void initViews(View v, boolean dataChanged) {
        final Context context = v.getContext();

        titleSelectedColor = ThemeColorUtil.getTextColorTitle(context);//标题栏主标题选中的颜色
        titleNormalColor = ThemeColorUtil.getTextColorThird(context);//标题栏主标题未选中的颜色

        tabSelectedColor = ThemeColorUtil.getBrandGreen(context);
        // The theme attribute is resolved with the color resource as fallback; the chip background
        // uses this color.
        tabIndicatorColor = ThemeColorUtil.resolveColor(getContext(), R.attr.greenLight, R.color.greenLight);
        normalTextColor = titleNormalColor;
        shadowColor = Color.parseColor("#08333333");
        selectedTextColor = tabSelectedColor;
        selectedBgColor = tabIndicatorColor;

        titleView = v.findViewById(R.id.tv_title);
        titleView2 = v.findViewById(R.id.tv_title2);
        titleView.setOnClickListener(titleClickListener);
        titleView2.setOnClickListener(titleClickListener);
        filterIcon = v.findViewById(R.id.iv_filter);
        difficultyView = v.findViewById(R.id.tv_diffculty);
        difficultyView.setOnClickListener(difficultyClickListener);
        titleView.getPaint().setFakeBoldText(true);

        // On the first call tabMode equals currentTabMode and restored is false, so nothing runs.
        // On a rebuild restored is true, and the views it touches are the ones stored by the
        // previous initViews, since those fields are reassigned only below.
        switchTabMode(currentTabMode, dataChanged);

        currentSubject = SubjectRepository.getCurrentSubject();
        solvivel2Layout = v.findViewById(R.id.solvivel_nav2);
        bannerContainer = v.findViewById(R.id.banxing_container);
        switchSubjectsView = v.findViewById(R.id.switch_subjects);
        // Competition mode shows the subject name here, and in-school mode later overwrites it
        // with the grade name.
        switchSubjectsView.setText(currentSubject != null ? currentSubject.getSubject_name() : "");
        switchSubjectsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The dialog type follows the current mode, so the same button lists
                    // competition subjects or in-school grades.
                    SubjectSelectDialog subjectSelectDialog = new SubjectSelectDialog(switchSubjectsView.getContext());
                    if (currentTabMode == 0) {
                        subjectSelectDialog.setType(SubjectSelectDialog.DialogType.jinSai);
                    } else {
                        subjectSelectDialog.setType(SubjectSelectDialog.DialogType.solviVel);
                    }
                    subjectSelectDialog.setItemClick(subjectSelectListener);
                    subjectSelectDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        drawerLayout = v.findViewById(R.id.drawerlayout);
        magicIndicator = v.findViewById(R.id.magic_indicator);
        viewPager = v.findViewById(R.id.viewpager);

        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is created a few lines below; the click can only happen after
                // initViews returns, so it is always set by then.
                filterPopup.openDrawer();
            }
        });
        filterPopup = new LiveFilterDrawer(this, v.findViewById(R.id.filter_layout), drawerLayout);
        v.findViewById(R.id.searchview).setOnClickListener(searchClickListener);
        v.findViewById(R.id.cartView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The cart requires login; without it the login screen opens instead.
                if (!App.getInstance().isRememberLogin()) {
                    NewLoginActivity.launch(getActivity());
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                PageRouter.route(context, PageRouter.ROUTES.get("shoppingCart"), params);
            }
        });
        setupViewPager();
        svipIcon = v.findViewById(R.id.iv_svip);
        svipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks within CLICK_INTERVAL_MS of the last handled one; the time is
                // recorded only when a click goes through.
                long thisTime = System.currentTimeMillis();
                if (thisTime - lastClickTime > CLICK_INTERVAL_MS) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("vipCardId", vipCardId);
                    params.put("beginAt", vipBeginAt);
                    params.put("endAt", vipEndAt);
                    PageRouter.route(context, PageRouter.ROUTES.get("SVIPDetails"), params);
                    lastClickTime = thisTime;
                }
            }
        });
        courseSystemView = v.findViewById(R.id.tv_coursesystem);
        //课程体系指南
        courseSystemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Picks the guide page by subject code; any code not listed, including missing
                // ones, gets the default page.
                String subject = SubjectRepository.getCurrentSubject().getSubject();
                String url = "https://courses.example/coursesystem/phy";
                if ("BIO".equals(subject)) {
                    url = "https://courses.example/coursesystem/bio";
                } else if ("CHEM".equals(subject)) {
                    url = "https://courses.example/coursesystem/chem";
                } else if ("MATH".equals(subject)) {
                    url = "https://courses.example/coursesystem/math";
                } else if ("J_PHY".equals(subject)) {
                    url = "https://courses.example/coursesystem/jphy";
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("学科", SubjectRepository.getCurrentSubject().getName());
                AnalyticsTracker.INSTANCE.trackEvent(getContext(), "直播_课程指南_点击", params);
                BrowerActivity.launch(getActivity(), url);
            }
        });
        refreshLayout = (RefreshLayout) v.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is enabled; paging is left to the pages themselves.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // Refreshes only the current page of the active mode; an index outside the page
                // list refreshes nothing.
                int position = viewPager.getCurrentItem();
                if (currentTabMode == 0 && systemPages != null && position >= 0 && position < systemPages.size()) {
                    LiveFilterTarget target = systemPages.get(position);
                    if (target != null) {
                        target.refresh();
                    }
                }
                if (currentTabMode == 1 && subjectPages != null && position >= 0 && position < subjectPages.size()) {
                    LivePage page = subjectPages.get(position);
                    if (page != null) {
                        if (page instanceof LiveFilterTarget) {
                            ((LiveFilterTarget) page).refresh();
                        } else {
                            ((LiveTopicPage) page).refresh();
                        }
                    }
                }
                // The spinner stops after a fixed 200ms, whether or not the page's own load has
                // finished.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 200);
            }
        });

        // Starts the first load by triggering a refresh shortly after layout, which refreshes
        // whichever page is current.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * Requests the user's VIP cards and reads only the first one; every outcome ends by calling
     * onContentReady, either at once or when the SVIP dialog is dismissed.
     */
    private void loadVipCard(int pageNo, int pageSize, int vipType) {
        ApiClient.getPassportRetrofit().create(VipCardApi.class)
                .getMyVipCards(pageNo, pageSize, vipType)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<VipCardBean>(getContext()) {

                    @Override
                    public boolean consumeError(Throwable e) {
                        // A failed request hides the icon and still tells the host that content is
                        // ready.
                        highLightListener.onContentReady();
                        svipIcon.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onSuccess(VipCardBean response) {
                        // Only a first card of vipType 2 shows the icon; an empty list, a failure
                        // code or another type hides it.
                        if (response.getCode() == 1 && response.getData().getList().size() > 0) {
                            if (response.getData().getList().get(0).getVipType() == 2) {
                                vipCardId = response.getData().getList().get(0).getVipCardId();
                                // The server sends seconds, which are multiplied by 1000 for the
                                // formatter; 1700000000 becomes 1700000000000ms.
                                vipBeginAt = DateRangeFormatter.format(response.getData().getList().get(0).getBeginAt() * 1000L, "yyyy.MM.dd HH:mm");
                                vipEndAt = DateRangeFormatter.format(response.getData().getList().get(0).getEndAt() * 1000L, "yyyy.MM.dd HH:mm");
                                svipIcon.setVisibility(View.VISIBLE);
                                // The dialog appears at most once per install, and only when the
                                // fragment was opened with fromActivity 1; in that case
                                // content-ready waits for the dialog to close.
                                if (!SpUtil.getBoolean(getContext(), PrefKeys.KEY_IS_FIRST_SHOW_SVIP) && fromActivity == 1){
                                    BasePopupWindow svipDialog = new SVIPDialog(getContext());
                                    svipDialog.setAllowDismissWhenTouchOutside(false);
                                    svipDialog.setAlignBackgroundGravity(Gravity.NO_GRAVITY);
                                    svipDialog.setPopupGravity(Gravity.CENTER);
                                    svipDialog.showPopupWindow();
                                    svipDialog.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            highLightListener.onContentReady();

                                        }
                                    });
                                    fromActivity = 0;
                                    // The dialog is marked as shown right after it opens, so it
                                    // never reappears even if it is closed at once.
                                    SpUtil.put(getContext(), PrefKeys.KEY_IS_FIRST_SHOW_SVIP, true);
                                }else{
                                    highLightListener.onContentReady();
                                }
                            }else{
                                highLightListener.onContentReady();
                                svipIcon.setVisibility(View.GONE);
                            }
                        }else{
                            highLightListener.onContentReady();
                            svipIcon.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from onCreateView and drops the static guide view before the
        // view is gone.
        EventBus.getDefault().unregister(this);
        presenter.release();
        GuideHolder.guideView = null;
        super.onDestroyView();
    }

    /**
     * The from_activity value set here is read in onCreateView.
     */
    public static TabLiveFragment newInstance(int fromActivity) {
        Bundle args = new Bundle();
        args.putInt("from_activity", fromActivity);
        TabLiveFragment fragment = new TabLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds for the current subject: competition pages are dropped, the mode is forced back to
     * 0, and initViews runs again with restored set, which resets the pager to page 0.
     */
    @Override
    public void onStateChanged() {
        currentSubject = SubjectRepository.getCurrentSubject();
        if (systemPages != null) {
            systemPages.clear();
        }
        currentTabMode = 0;
        initViews(getView(), true);
    }

    /**
     * Returns a cached page, or appends a new one built from the grade's subject type. A page is
     * returned only when the position lands inside the list after the append: with 1 page cached,
     * position 1 appends and returns it; position 3 appends at index 1 and returns null.
     */
    public LivePage getSubjectPage(int position) {
        LivePage page = null;
        if (position >= 0 && position < subjectPages.size()) {
            page = subjectPages.get(position);
            return page;
        }
        if (position >= 0 && position < currentGrade.getSubject_type().size()) {
            String subjectType = currentGrade.getSubject_type().get(position).getSubject_type();
            subjectPages.add(createSubjectPage(navigate.courseType, subjectType));
            if (position < subjectPages.size()) {
                page = subjectPages.get(position);
                return page;
            }
        }
        return page;
    }

    /**
     * Applies a mode only when it differs from the current one or when restored is true; mode 1
     * installs the grade adapter, mode 0 the fixed competition adapter. Both update the title
     * styles and panels.
     */
    private void switchTabMode(int tabMode, boolean restored) {//默认是0
        boolean bottom1Selected = tabMode == 0;
        boolean bottom2Selected = tabMode == 1;
        if (currentTabMode != tabMode || restored) {
            if (tabMode == 1) {
                applyGradeSubjects();
                // The course-system button slides out in in-school mode and back in competition
                // mode.
                slideCourseSystemView(false);
            }
            if (tabMode == 0) {//竞赛
                slideCourseSystemView(true);
                // Setting the competition adapter fires the adapter-change listener, which
                // restores pageIndex; on a restore the index is then reset to 0.
                viewPager.setAdapter(systemAdapter);
                tabTitles = systemTabTitles;
                // 刷新指示器标题
                navigatorAdapter.notifyDataSetChanged();
                systemAdapter.notifyDataSetChanged();

                if (restored) {
                    pageIndex = 0;
                    viewPager.setCurrentItem(pageIndex);
                }
                switchSubjectsView.setText(currentSubject != null ? currentSubject.getSubject_name() : "");
            }

            // The selected title is larger (20 against 16), bold and uses the title color; the
            // other uses the third text color.
            titleView.setTextSize(bottom1Selected ? 20 : 16);
            titleView.setTextColor(bottom1Selected ? titleSelectedColor : titleNormalColor);
            titleView.getPaint().setFakeBoldText(bottom1Selected);

            titleView2.setTextSize(bottom2Selected ? 20 : 16);
            titleView2.setTextColor(bottom2Selected ? titleSelectedColor : titleNormalColor);
            titleView2.getPaint().setFakeBoldText(bottom2Selected);

            // The filter icon belongs to competition mode and the grade panel to in-school mode;
            // each is hidden in the other mode.
            filterIcon.setVisibility(bottom1Selected ? View.VISIBLE : View.GONE);
            solvivel2Layout.setVisibility(bottom2Selected ? View.VISIBLE : View.GONE);

            currentTabMode = tabMode;
        }
    }

    /**
     * Fixed three-page adapter for competition mode; each page view comes from getSystemPage, so
     * pages are built once and reused.
     */
    public class SystemPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return systemTabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LivePage target = getSystemPage(position);
            View child = null;
            if (target != null) {
                child = target.getView();
                // A null page adds nothing and returns null, which isViewFromObject then matches
                // against no view.
                container.addView(child);
            } else {
                Log.d(TAG, "page null ");
            }
            return child;
        }
    }

    /**
     * Returns the cached competition page, or appends a new LiveFilterTarget for that tab title
     * and the current subject; pages must be requested in order for the position to match the list
     * index.
     */
    public LivePage getSystemPage(int position) {
        Log.d(TAG, "getPage pos " + position + " pageList " + systemPages.size());
        LivePage page = null;
        if (position >= 0 && position < systemPages.size()) {
            page = systemPages.get(position);
            return page;
        }
        if (position >= 0 && position < systemTabTitles.length) {
            // A subject code of "NONE" falls back to "PHY" so the page always gets a real subject.
            systemPages.add(new LiveFilterTarget(this, systemTabTitles[position], "质心官网", "NONE".equals(currentSubject.getSubject()) ? "PHY" : currentSubject.getSubject()));
            if (position < systemPages.size()) {
                page = systemPages.get(position);
                return page;
            }
        }

        return page;
    }

    /**
     * Adds one chip per course type. A click selects the chip, stores its text as the course type,
     * reloads the difficulty list, rebuilds every in-school page and deselects every other chip.
     */
    private void addCourseTypeTabs(List<CourseTypeItem> levels) {
        for (CourseTypeItem item : levels) {
            SuperTextView view = createCourseTypeView(item);
            bannerContainer.addView(view);
            courseTypeViews.add(view);
            ViewUtils.setMargins(view, 0, 0, DensityUtils.dp2px(12f), 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTabStyle((SuperTextView) v, true);
                    String selectedLevel = (String) (((SuperTextView) v).getText());
                    navigate.courseType = selectedLevel;

                    courseTypeLoader.loadDifficulty(navigate.courseType);
                    if (subjectPages != null) {
                        refreshSubjectPages();
                        subjectAdapter.notifyDataSetChanged();
                    }
                    for (View child : courseTypeViews) {
                        SuperTextView cv = (SuperTextView) child;
                        String text = (String) (cv.getText());
                        if (!selectedLevel.equals(text)) {
                            updateTabStyle(cv, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one page per current tab title from the grade's subject types at the same index, so
     * tabTitles and the grade's subject-type list must have the same length.
     */
    private void refreshSubjectPages() {
        subjectPages.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            String subjectType = currentGrade.getSubject_type().get(i).getSubject_type();
            subjectPages.add(createSubjectPage(navigate.courseType, subjectType));
        }
    }

    /**
     * Selected chips use the brand text color and light background; unselected ones use the normal
     * text color with the faint shadow color as both fill and stroke.
     */
    public void updateTabStyle(SuperTextView textView, boolean selected) {
        textView.setTextColor(selected ? selectedTextColor : normalTextColor);
        textView.setSolid(selected ? selectedBgColor : shadowColor);
        textView.setStrokeColor(selected ? selectedTextColor : shadowColor);
        textView.setCorner((float) DensityUtils.dp2px(2.1311653E09F));
    }

    /**
     * Live-class pages are chosen when the stored course type is "直播课"; every other type gets a
     * filter page with that type and the subject type.
     */
    private LivePage createSubjectPage(String courseType, String subjectType) {
        if ("直播课".equals(navigate.courseType)) {
            return new LiveTopicPage(this, subjectType);
        } else {
            return new LiveFilterTarget(this, navigate.courseType, "质心灵动量", subjectType);
        }
    }

    public SuperTextView createCourseTypeView(CourseTypeItem item) {
        SuperTextView textView = new SuperTextView(getContext());
        // Chips are twice as wide as they are tall: 60dp by 30dp, since tabHeight is 30dp.
        textView.setWidth(tabHeight * 2);
        textView.setHeight(tabHeight);
        textView.setGravity(Gravity.CENTER);
        textView.setText(item.text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(item.selected ? selectedTextColor : normalTextColor);
        textView.setSolid(item.selected ? selectedBgColor : shadowColor);
        textView.setStrokeColor(item.selected ? selectedTextColor : shadowColor);
        textView.setCorner((float) DensityUtils.dp2px(2.1311653E09F));
        updateTabStyle(textView, item.selected);
        return textView;
    }

    /**
     * One course-type chip entry; text and value are both the course-type key, and at most one
     * entry is marked selected.
     */
    public class CourseTypeItem {
        public boolean selected = false;
        public String text;
        public String value;
    }


    /**
     * In-school adapter whose page count follows tabTitles; instantiateItem loads a page before
     * adding its view.
     */
    public class SubjectPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LivePage target = getSubjectPage(position);
            View child = null;
            if (target != null) {
                target.load();
                child = target.getView();
                container.addView(child);
            }
            return child;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // which the course-type and difficulty changes rely on.
            return POSITION_NONE;
        }
    }

    /**
     * Builds in-school mode for the stored grade, "初一" by default. Without navigation data it asks
     * the presenter and stops; with an unknown grade it stops without changing anything.
     */
    private void applyGradeSubjects() {
        String gradeKey = SpUtil.getString(getContext(), PrefKeys.KEY_SOLVIVEL_GRADE, "初一");
        if (navigateResponse == null) {
            presenter.loadNavigate();
            return;
        }
        currentGrade = navigateResponse.getData().get(gradeKey);
        if (currentGrade == null) {
            return;
        }
        // Tab titles come from the grade's subject-type texts, in their listed order.
        String[] titles = new String[currentGrade.getSubject_type().size()];
        for (int i = 0; i < currentGrade.getSubject_type().size(); i++) {
            SolvivelNavigateResponse.Item item = currentGrade.getSubject_type().get(i);
            titles[i] = item.getText();
        }
        tabTitles = titles;
        switchSubjectsView.setText(gradeKey);
        // The first subject type drives the initial chips and difficulties, and it must be set
        // before loadCourseTypes reads it.
        currentCourseItem = currentGrade.getSubject_type().get(0);
        try {
            courseTypeLoader.loadCourseTypes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            courseTypeLoader.loadDifficulty(navigate.courseType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh adapter each time makes the pager ask for pages again, and setting it fires the
        // adapter-change listener that restores pageIndex.
        subjectAdapter = new SubjectPagerAdapter();
        viewPager.setAdapter(subjectAdapter);
        // 刷新指示器标题
        navigatorAdapter.notifyDataSetChanged();
        // Pages are rebuilt after the adapter is set, and the final notify makes the pager
        // recreate them through POSITION_NONE.
        if (subjectPages != null) {
            refreshSubjectPages();
        }
        subjectAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the course-type chips and difficulty list for the fragment's currentCourseItem; it
     * holds the fragment through a weak reference.
     */
    public class CourseTypeLoader {

        public WeakReference<TabLiveFragment> pageRef;
        public Context context;

        public CourseTypeLoader(TabLiveFragment page, Context context) {
            pageRef = new WeakReference<>(page);
            this.context = context;
        }

        /**
         * Sorts the course-type keys, keeps the stored course type if it is still a key, otherwise
         * picks the first sorted key, then replaces all chips with one per key.
         */
        public void loadCourseTypes() {
            if (pageRef != null) {
                Set<String> keySet = pageRef.get().currentCourseItem.getCourse_type().keySet();
                // Keys sort in natural String order, except that "讲座" and "面授课" compare in
                // reverse, which puts "面授课" first.
                Set<String> c = new TreeSet<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        if ("讲座".equals(o1) && "面授课".equals(o2)) {
                            return o2.compareTo(o1);//降序
                        }
                        if ("讲座".equals(o2) && "面授课".equals(o1)) {
                            return o2.compareTo(o1);//降序
                        }
                        return o1.compareTo(o2);//升序
                    }
                });
                c.addAll(keySet);
                String[] courseTypeKeys = c.toArray(new String[c.size()]);
                // An empty or missing course type falls back to the first sorted key; for keys
                // such as "A" and "B" with nothing stored, "A" becomes the course type.
                if (c.contains(pageRef.get().navigate.courseType) && !TextUtils.isEmpty(pageRef.get().navigate.courseType)) {
                    //ignor
                } else {
                    pageRef.get().navigate.courseType = courseTypeKeys[0];
                }
                List<CourseTypeItem> items = new ArrayList<>();
                for (String type : c) {
                    CourseTypeItem courseTypeItem = new CourseTypeItem();
                    courseTypeItem.selected = (type.equals(pageRef.get().navigate.courseType));
                    courseTypeItem.text = type;
                    courseTypeItem.value = type;
                    items.add(courseTypeItem);
                }
                pageRef.get().bannerContainer.removeAllViews();
                pageRef.get().courseTypeViews.clear();
                if (items.size() > 0) {
                    addCourseTypeTabs(items);
                }
            }
        }

        /**
         * Reads the difficulty options for a course type from the cached navigation JSON: the
         * course type's "difficult" entry names a top-level array of label and value objects. Any
         * miss resets the list to "全部" alone and clears the selected difficulty.
         */
        public void loadDifficulty(String courseType) {
            if (pageRef != null) {
                String r = SpUtil.readString(context, PrefKeys.KEY_SOLVIVEL_NAVIGATE);
                // The difficulties are parsed from the stored preference rather than from
                // navigateResponse, so they follow the cached JSON.
                JsonElement je = new Gson().fromJson(r, JsonElement.class);
                if (je.isJsonObject()) {
                    JsonObject root = je.getAsJsonObject();
                    HashMap<String, Map> courseTypeKeys = pageRef.get().currentCourseItem.getCourse_type();
                    if (courseTypeKeys.get(courseType) != null) {
                        String key = (String) courseTypeKeys.get(courseType).get("difficult");
                        if (key != null && root.get(key) != null) {
                            JsonArray array = root.get(key).getAsJsonArray();
                            // One extra slot holds "全部" at index 0; an array of 2 options gives 3
                            // labels, and label i sits at array index i - 1.
                            String[] dif = new String[array.size() + 1];
                            dif[0] = "全部";
                            pageRef.get().navigate.difficulties = new ArrayList<>();
                            for (int i = 1; i < array.size() + 1; i++) {
                                JsonElement e = array.get(i - 1);
                                String label = e.getAsJsonObject().get("label").getAsString();
                                String value = e.getAsJsonObject().get("value").getAsString();
                                if (label != null) {
                                    dif[i] = label;
                                    SolvivelNavigateResponse.Difficult difficulty = new SolvivelNavigateResponse.Difficult();
                                    difficulty.setLabel(label);
                                    difficulty.setValue(value);
                                    pageRef.get().navigate.difficulties.add(difficulty);
                                }
                            }

                            pageRef.get().difficultyLabels = dif;
                            // A new course type always starts with no difficulty chosen, so the
                            // button shows the plain placeholder text.
                            pageRef.get().navigate.difficult.setValue("");
                            pageRef.get().navigate.difficult.setLabel("");
                            difficultyView.setText("难度");
                        } else {
                            difficultyView.setText("难度");
                            pageRef.get().difficultyLabels = new String[]{"全部"};
                            pageRef.get().navigate.difficulties = new ArrayList<>();
                            pageRef.get().navigate.difficult.setValue("");
                            pageRef.get().navigate.difficult.setLabel("");
                        }
                    } else {
                        difficultyView.setText("难度");
                        pageRef.get().difficultyLabels = new String[]{"全部"};
                        pageRef.get().navigate.difficulties = new ArrayList<>();
                        pageRef.get().navigate.difficult.setValue("");
                        pageRef.get().navigate.difficult.setLabel("");
                    }
                }
            }
        }
    }

    /**
     * Slides the course-system button out to the right by 1.2 times its width, or back to 0,
     * cancelling any running animation first so quick toggles do not stack.
     */
    public void slideCourseSystemView(boolean fullShow) {
        if (isDetached() || courseSystemView == null) {
            return;
        }
        courseSystemView.animate().cancel();
        courseSystemView.animate().translationX(fullShow ? 0 : 1.2f * courseSystemView.getWidth())
                .setStartDelay(100).setDuration(500).start();
    }

    public void slideSvipIcon(boolean fullShow) {
        // Does nothing unless the icon is visible, so a hidden SVIP icon keeps its position.
        if (isDetached() || svipIcon == null || View.VISIBLE != svipIcon.getVisibility()) {
            return;
        }
        svipIcon.animate().cancel();
        svipIcon.animate().translationX(fullShow ? 0 : 1.2f * svipIcon.getWidth())
                .setStartDelay(100).setDuration(500).start();
    }

    /**
     * Sends the subject change to the server under a progress dialog. On success it stores the
     * subject and posts EC_10019, which this fragment receives and rebuilds on; on a failure code
     * it shows the server message.
     */
    private void switchSubjectRemote(String subjectKey, String subjectName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("学科", subjectName);
        AnalyticsTracker.INSTANCE.trackEvent(getContext(), "竞赛_学科选择_弹窗_选择", params);
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在切换学科...");
        progressDialog.show();
        ApiClient.getRetrofit().create(UserApi.class).switchSubject(subjectKey)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .doOnTerminate(progressDialog::dismiss)
                .subscribe(new ZXSubscriber<ApiResponse>(getContext()) {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        progressDialog.dismiss();
                        if (response.getCode() == 1) {
                            switchSubjectsView.setText(subjectName);
                            SubjectRepository.saveCurrentSubject(subjectKey);
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10019));
                        } else if (!TextUtils.isEmpty(response.getMsg())) {
                            App.getInstance().showToast(response.getMsg());
                        }
                        // Called after any response, success or failure code, but not after a
                        // network error.
                        highLightListener.onContentReady();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Host callbacks: show or hide the highlight guide over a given view, and signal that the
     * screen's first content and dialogs are settled.
     */
    public interface HighLightListener {
        void showGuide(View view, int layoutId);

        void hideGuide();

        void onContentReady();
    }



}
