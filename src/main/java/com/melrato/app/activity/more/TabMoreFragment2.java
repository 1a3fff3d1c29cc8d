/*
 * Shows a subject switcher, a row of up to three topic image cards and a tab strip over a
 * ViewPager2 with one page per article type, and keeps them in step with the server. refreshData
 * drives each load: it shows the current subject name, fetches articles for the cards, recreates
 * the pager adapter and fetches article types, building tabs from them or asking the user to pick
 * some when none come back. Picking types in the popup or dialog saves them with saveArticleTypes
 * and then rebuilds the tabs. Switching subject posts event 10020, which this fragment also
 * receives through EventBus and answers with another refreshData. The fragment stays registered
 * with EventBus from onViewCreated until onDestroyView.
 */
package com.melrato.app.activity.more;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import app.router.PageRouter;
import com.melrato.app.activity.live.Refreshable;
import com.melrato.app.adapter.CommonNavigatorAdapter2;
import com.melrato.app.adapter.subject.TabMorePagerAdapter;
import app.net.error.RxSchedulers;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.SelectContract;
import com.melrato.app.bean.class_center.ArticleResponse;
import com.melrato.app.bean.class_center.ArticleTypeRequest;
import com.melrato.app.bean.class_center.ArticleTypeResponse;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.function.imageloader.glide.CornersTransform;
import com.melrato.app.function.subject.SubjectManager;
import app.network.ApiClient;
import com.melrato.app.network.bean.BaseResponse;
import app.util.AnalyticsTracker;
import app.util.ScreenUtil2;
import com.melrato.app.util.SimpleClickListener;
import app.util.DensityUtils;
import com.melrato.app.util.ToastUtil;
import com.melrato.app.util.UtmUtils;
import com.melrato.app.widget.dialog.SelectSubjectDialog;
import com.melrato.app.widget.dialog.SelectSubjectPopWindow;
import com.melrato.app.widget.dialog.SubjectSelectDialog;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import api.ArticleApi;
import api.ArticleTypeApi;
import app.api.SubjectApi;

public class TabMoreFragment2 extends BaseFragment implements Refreshable {

    private TextView switchSubjectView;
    private ImageView arrowView;
    private ViewPager2 viewPager;
    private MagicIndicator tabIndicator;
    private FlexboxLayout subjectFlexLayout;
    private String subjectName;
    private View indicatorLayout;
    /**
     * Kept in the same order as the tabs and pager pages, so a page position maps straight to an
     * article type; showSubjectPopup also uses it to pre-tick the types already shown.
     */
    private final List<ArticleTypeResponse.Data> articleTypes = new ArrayList<>();
    /**
     * Id of the article type on the current page, or -1 for none. setupTabs reopens the page with
     * this id, and initPagerAdapter resets it so that each refresh starts on the first tab.
     */
    private int selectedTypeId = -1;
    private TabMorePagerAdapter pagerAdapter;
    /**
     * Stored once in a field, so every SubjectSelectDialog opened gets the same listener, which
     * routes the pick to onSubjectSelected.
     */
    private final SubjectSelectDialog.OnSubjectSelectedListener subjectSelectListener =
            (subjectId, subjectTitle) -> onSubjectSelected(subjectId, subjectTitle);

    public static TabMoreFragment2 newInstance() {
        TabMoreFragment2 instance = new TabMoreFragment2();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_tab_more2, container, false);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in onViewCreated, so each new view registers exactly once
        // and no events reach a fragment whose view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a fresh adapter on every refresh, which drops the old child pages. The id is cleared
     * first, so the following setupTabs call lands on index 0.
     */
    private void initPagerAdapter() {
        selectedTypeId = -1;
        pagerAdapter = new TabMorePagerAdapter(getChildFragmentManager(), getLifecycle());
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    private void loadInitialData() {
        this.refreshData();
    }

    private void bindViews(@NonNull View view) {
        arrowView = view.findViewById(R.id.iv_arrow);
        subjectFlexLayout = view.findViewById(R.id.flexSubject);
        switchSubjectView = view.findViewById(R.id.switch_subjects);
        this.viewPager = view.findViewById(R.id.viewPager);
        this.tabIndicator = view.findViewById(R.id.tabLayout);
        switchSubjectView.setOnClickListener(v -> onSubjectSwitchClick(v));
        this.arrowView.setOnClickListener(v -> onArrowClick(v));
        this.indicatorLayout = view.findViewById(R.id.layIndicator);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Turns the page position into a type id through articleTypes; this relies on
                // articleTypes matching the adapter's page order.
                TabMoreFragment2.this.selectedTypeId = TabMoreFragment2.this.articleTypes.get(position).getId();
                Fragment f = TabMoreFragment2.this.pagerAdapter.getFragment(TabMoreFragment2.this.selectedTypeId);
                if(f != null) {
                    // Calls onResume on the page's fragment directly, so a page reacts each time
                    // it is swiped to, even though it stays resumed offscreen.
                    f.onResume();
                }
            }
        });
    }

    /**
     * Replaces the tab data and works out which tab to reopen. For example, with ids [5, 8, 12]
     * and selectedTypeId 8, selectedIndex becomes 1; if 8 is missing it stays 0.
     */
    private void setupTabs(@Nullable List<ArticleTypeResponse.Data> types) {
        this.articleTypes.clear();
        this.articleTypes.addAll(types);
        List<String> tabTitles = new ArrayList<>();
        int selectedIndex = 0;
        for(int i=0; i<types.size(); i++) {
            ArticleTypeResponse.Data data = types.get(i);
            tabTitles.add(data.getName());
            if(data.getId() == this.selectedTypeId) {
                selectedIndex = i;
            }
        }
        // The offscreen limit is set only once the adapter has accepted the new list, so it
        // matches the page count actually shown.
        this.pagerAdapter.submitTypesWithCallback(types, () -> updateOffscreenLimit(types));
        CommonNavigator navigator = new CommonNavigator(getContext());
        // With adjust mode off, tabs keep their own width and scroll. The pivot keeps the selected
        // tab about a quarter of the way in from the left.
        navigator.setScrollPivotX(0.25f);
        navigator.setAdjustMode(false);
        navigator.setAdapter(
                new CommonNavigatorAdapter2(this.tabIndicator, tabTitles, this.viewPager));
        this.tabIndicator.setNavigator(navigator);
        // Jumps without animation; this fires onPageSelected, which stores the id of the page now
        // showing.
        this.viewPager.setCurrentItem(selectedIndex, false);
    }

    /**
     * Rebuilds the card row from scratch each time. A null list clears the cards but leaves the
     * row's visibility as it was.
     */
    private void renderTopicCards(@Nullable List<ArticleResponse.Data> articles) {
        this.subjectFlexLayout.removeAllViews();
        // 计算当前屏幕宽度
        int screenWidth = ScreenUtil2.getScreenSize(requireContext()).x;
        // 计算可用宽度
        int parentMarginPx = DensityUtils.dp2px(28f);
        // Width shared by all cards. For example, on a 1080px-wide screen at density 3, 28dp is
        // 84px, leaving 996px.
        int imageWidth = screenWidth - parentMarginPx;
        int imageMarginPx = DensityUtils.dp2px(4f);


        if (articles != null) {
            for (ArticleResponse.Data article : articles){
                String url = article.getDisplayImg(articles.size());
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new SimpleClickListener() {
                    @Override
                    public void onClicked() {
                        // A click opens the "articleSpecialList" page with this card's topic id
                        // and title, plus a UTM map built by buildUtmMap(1).
                        HashMap params = new HashMap<>();
                        params.put("topicId", article.id);
                        params.put("topicTitle", article.title);
                        params.put("utmMap", UtmUtils.getInstance().buildUtmMap(1));
                        PageRouter.route(imageView.getContext(), PageRouter.ROUTES.get("articleSpecialList"),
                                params);
                    }

                    @Override
                    public void onIgnoredClick() {
                    }
                });
                // The card's height depends on the bitmap's aspect ratio, so its layout params are
                // set only once the rounded (16dp) bitmap has arrived.
                Glide.with(this).asBitmap().load(url)
                        .transform(new CornersTransform(getContext(), DensityUtils.dp2px(16f)))
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable arg0) {
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap,
                                          @Nullable Transition<? super Bitmap> arg1) {
                                int imageMarginPx2 = DensityUtils.dp2px(2f);
                                // 计算宽高比
                                float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                                // 按宽高比计算高度
                                int tartgetHeight = (int) ((imageWidth / articles.size() - imageMarginPx) / aspectRatio);
                                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        tartgetHeight);
                                // Width MATCH_PARENT with flexGrow 1, so the cards share the row;
                                // the 2dp side margins space them apart.
                                params.setFlexGrow(1.0f);
                                params.setMargins(imageMarginPx2, 0, imageMarginPx2, 0);
                                imageView.setLayoutParams(params);
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                // Added before its image loads, so the cards keep the list order no matter which
                // download finishes first.
                subjectFlexLayout.addView(imageView);
            }
            if (!articles.isEmpty()) {
                subjectFlexLayout.setVisibility(View.VISIBLE);
            } else {
                subjectFlexLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A limit equal to the page count keeps every article-type page alive instead of recreating it
     * on swipe.
     */
    private void updateOffscreenLimit(@NonNull List<ArticleTypeResponse.Data> types) {
        this.viewPager.setOffscreenPageLimit(types.size());
    }

    /**
     * The action runs first, then the click is reported to the Sensors auto-track helper.
     */
    @SensorsDataInstrumented
    private void onSubjectSwitchClick(View v) {
        showSubjectSelectDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onArrowClick(View v) {
        expandSubjectPicker();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void expandSubjectPicker() {
        // The arrow stays flipped while the popup is open; resetArrowRotation turns it back on
        // dismiss.
        arrowView.setRotation(180.0f);
        // Requests types with argument 1, unlike the 0 that refreshData uses for the initial tabs.
        fetchArticleTypes(1, this::showSubjectPopup);
    }

    private void fetchTypesForDialog() {
        fetchArticleTypes(1, this::showSubjectDialog);
    }

    /**
     * Returns Void only to fit the Function callback shape. An empty list means there are no tabs
     * to show, so the user is sent to the selection dialog instead.
     */
    @Nullable
    private Void onInitialTypesLoaded(@Nullable List<ArticleTypeResponse.Data> types) {
        if (types.isEmpty()) {
            fetchTypesForDialog();
        } else {
            setupTabs(types);
        }
        return null;
    }

    private void resetArrowRotation() {
        arrowView.setRotation(0.0f);
    }

    @Nullable
    private Void showSubjectPopup(@Nullable List<ArticleTypeResponse.Data> types) {
        if (types != null && !types.isEmpty()) {
            SelectSubjectPopWindow popupWindow = new SelectSubjectPopWindow(this);
            List<SelectContract<ArticleTypeResponse.Data>> items = new ArrayList<>();

            for (ArticleTypeResponse.Data type : types) {
                SelectContract<ArticleTypeResponse.Data> contract = new SelectContract<>(false, type);
                // Pre-ticks a type when it equals one already in the tabs. The match goes through
                // the Data class's equals.
                if (TabMoreFragment2.this.articleTypes.contains(type)) {
                    contract.setSelected(true);
                }
                items.add(contract);
            }

            popupWindow.setSubjects(items);
            // Confirming saves the ticked types; dismissing, whether or not the user confirmed,
            // resets the arrow.
            popupWindow.setOnConfirmListener(selectedTypes -> submitArticleTypes(selectedTypes));
            popupWindow.setOnDismissListener(this::resetArrowRotation);
            popupWindow.showPopupWindow(indicatorLayout);
        } else {
            ToastUtil.show("暂无数据");
        }
        return null;
    }

    @Nullable
    private Void showSubjectDialog(@Nullable List<ArticleTypeResponse.Data> types) {
        if (types != null && !types.isEmpty()) {
            // Passes the dialog a copy of the list rather than the list received from the network
            // callback.
            SelectSubjectDialog dialog = SelectSubjectDialog.newInstance(new ArrayList<>(types));
            dialog.setOnSubjectSelectedListener(selectedTypes -> submitArticleTypes(selectedTypes));
            dialog.show(getChildFragmentManager(), "SelectSubjectDialog");
        } else {
            ToastUtil.show("暂无数据");
        }
        return null;
    }

    /**
     * Shared loader for article types. A response code of 1 passes the data to onTypes; any other
     * code only shows the server's message. bindToLifecycle ties the request to the fragment's
     * lifecycle.
     */
    private void fetchArticleTypes(int i, @NonNull Function<List<ArticleTypeResponse.Data>, Void> onTypes) {
        ApiClient.primary().create(ArticleTypeApi.class)
                .getArticleTypes(i)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ArticleTypeResponse>() {
                    public void onNext(ArticleTypeResponse articleTypeResponse) {
                        super.onNext(articleTypeResponse);
                        if (articleTypeResponse.getCode() != 1) {
                            ToastUtil.show(articleTypeResponse.getMsg());
                        } else {
                            // The callback's Void result is ignored; its work is all side effects
                            // on the UI.
                            onTypes.apply(articleTypeResponse.getData());
                        }

                    }

                    public void onError(Throwable th2) {
                        super.onError(th2);
                    }
                });
    }

    /**
     * Sends the chosen ids in the same order as the list. After a successful save the tabs are
     * rebuilt from that same list, and because selectedTypeId is not reset here, the current tab
     * is kept if its type is still chosen.
     */
    private void submitArticleTypes(@NonNull List<ArticleTypeResponse.Data> types) {
        List<Integer> typeIds = new ArrayList<>();
        for (ArticleTypeResponse.Data type : types) {
            typeIds.add(type.getId());
        }
        ApiClient.primary().create(ArticleTypeApi.class).saveArticleTypes(new ArticleTypeRequest(typeIds))
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    public void onNext(@NonNull BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.getCode() != 1) {
                            ToastUtil.show(baseResponse.getMessage());
                        } else {
                            setupTabs(types);
                        }
                    }
                });
    }

    /**
     * Records which subject title was picked with the analytics tracker before starting the
     * switch.
     */
    private void onSubjectSelected(@NonNull String subjectId, @NonNull String subjectTitle) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("学科", subjectTitle);
        AnalyticsTracker.INSTANCE.track(requireContext(), "练习_学科选择_弹窗_选择", properties);
        switchSubject(subjectId, subjectTitle);
    }

    private void switchSubject(@NonNull String subjectId, @NonNull String subjectTitle) {
        // Shown until the request ends. It is dismissed whenever the stream terminates, including
        // when the lifecycle binding completes it.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在切换学科...");
        progressDialog.show();
        ApiClient.primary().create(SubjectApi.class).changeSubject(subjectId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .doOnTerminate(progressDialog::dismiss)
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        progressDialog.dismiss();
                        // On success, the label, SubjectManager and listeners are all updated. The
                        // posted 10020 event comes back to this fragment's onEvent, which reloads
                        // everything for the new subject.
                        if (baseResponse.getCode() == 1) {
                            switchSubjectView.setText(subjectTitle);
                            SubjectManager.setCurrentSubject(subjectId);
                            EventBus.getDefault().post(new Event<>(10020));
                        } else if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                            App.getInstance().showToast(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable th2) {
                        super.onError(th2);
                        progressDialog.dismiss();
                    }
                });
    }

    private void showSubjectSelectDialog() {
        SubjectSelectDialog subjectSelectDialog = new SubjectSelectDialog(switchSubjectView.getContext());
        // Opens the picker with the jinSai type, and its pick callback goes through
        // subjectSelectListener.
        subjectSelectDialog.setType(SubjectSelectDialog.DialogType.jinSai);
        subjectSelectDialog.setItemClick(this.subjectSelectListener);
        subjectSelectDialog.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers before the views are bound and the first load runs. bindViews must come before
        // loadInitialData because refreshData uses viewPager and tabIndicator.
        EventBus.getDefault().register(this);
        this.bindViews(view);
        this.loadInitialData();
    }

    @Override
    public void refreshData() {
        // Reads the name from SubjectManager on every refresh, so the label follows subject
        // changes made anywhere that update it.
        this.subjectName = SubjectManager.getCurrentSubject().getSubject_name();
        if (this.switchSubjectView != null) {
            this.switchSubjectView.setText(this.subjectName);
        }
        // The article request goes through the secondary client and the type request through the
        // primary one; they run independently, so the cards and tabs can fill in either order.
        ApiClient.secondary().create(ArticleApi.class)
                .getArticles()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ArticleResponse>() {
                    @Override
                    public void onNext(ArticleResponse articleResponse) {
                        super.onNext(articleResponse);
                        // Keeps at most the first three articles, so 5 results become 3 cards and
                        // 2 results stay 2.
                        renderTopicCards(articleResponse.getData().subList(0, Math.min(3, articleResponse.getData().size())));
                    }

                    @Override
                    public void onError(Throwable th) {
                        super.onError(th);
                    }
                });
        // The adapter is recreated before the type request is made, so the setupTabs run by its
        // callback fills the new adapter.
        this.initPagerAdapter();
        this.fetchArticleTypes(0, (list) -> onInitialTypesLoaded(list));
    }

    @Subscribe
    public void onEvent(@Nullable Event<Object> event) {
        if (event != null) {
            boolean requiresScrollTop = 10021 == event.getCode();
            if (event.getCode() == 10020) {
                try {
                    this.refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (event.getCode() == 10019 || requiresScrollTop) {
                try {
                    this.refreshData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
