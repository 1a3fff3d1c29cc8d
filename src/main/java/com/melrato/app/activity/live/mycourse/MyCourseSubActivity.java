/*
 * Shows the sub-lessons of one course in one or two swipeable tabs, with a header giving the
 * lesson count and an optional group-contact panel. onCreate reads class_id (finishing at once if
 * absent) and goodsType, wires the views, then starts a pull-to-refresh after 150 ms. The refresh
 * listener loads live details when goodsType is 2 and offline details otherwise. Each loader
 * splits lessons into finished and upcoming lists, picks tabTitles, calls refreshPages to rebuild
 * holders and the pager, and only then hands the lists to the adapters. tabTitles, holders and
 * currentTab are shared by both adapters and must change together.
 */
package com.melrato.app.activity.live.mycourse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.MyLiveCourseSubAdapter;
import com.melrato.app.bean.live.new_api.LiveClassInfo;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.offline.OfflineClassInfo;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.ZXIndicatorTitleView;

import app.demo.live.LiveClassRepository;
import app.demo.offline.OfflineClassRepository;
import app.net.error.ErrorHandler;
import app.net.error.RxSchedulers;
import app.util.DensityUtils;
import app.util.ThemeColorUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import rx.Subscriber;

/**
 * 我的直播/录播课子课程列表
 */
public class MyCourseSubActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * 顶部标题栏
     */
    public TitleBar titleBar;
    public TextView titleText;
    public TextView subtitleText;

    /**
     * 报名信息
     */
    public TextView countText, numberTypeText, qqQrText;
    public View copyView;
    public View qunContainer;
    /**
     * Index 0 holds the group number and index 1 the QR code. It is null when either value is
     * empty, and for every offline course; the copy handler and refreshPages both check for null.
     */
    public String[] qqGroupInfo;
    /**
     * A value of 2 labels the panel as a dedicated class teacher; any other value labels it as a
     * QQ group.
     */
    public int serviceType;

    /**
     * 适配器
     */
    public ViewPager viewPager;
    public SubclassPagerAdapter pagerAdapter;
    /**
     * Both adapters are created once and refilled on every load. finishedAdapter backs the first
     * tab and also holds every lesson when there is only one tab; upcomingAdapter gets data only
     * when both lists are non-empty.
     */
    public MyLiveCourseSubAdapter finishedAdapter, upcomingAdapter;
    public MagicIndicator magicIndicator;
    public RefreshLayout refreshLayout;

    /**
     * 每一个tab显示的内容
     */
    public List<MySubclassHolder> holders = new ArrayList<>();
    /**
     * refreshPages sets this to the last tab index, and onPageSelected sets it to the page the
     * user picks. Each load then calls setCurrentItem with it.
     */
    public int currentTab;//跳转至指定的tab

    /**
     * 课程信息
     */
    public String classId;
    public String subject;//名称
    public int price;
    public int buySubCount;

    /**
     * 商品类型，2为直播课，其他按录播课加载
     */
    public int goodsType;

    /**
     * Replaced after each load with either one or two titles. Its length is the page count of both
     * the pager adapter and the navigator adapter.
     */
    public String[] tabTitles = {"已上的课", "待上的课"};

    public int colorThird, colorTitle;
    /**
     * The padding is computed once when the field is set, and each tab title gets twice this
     * amount on the left and right.
     */
    public final int tabPadding = DensityUtils.dpToPx(8);

    /**
     * 跳转页面
     */
    public static void launch(Context context, String classId) {
        Intent intent = new Intent(context, MyCourseSubActivity.class);
        // With both flags set, a running instance already in the task has the activities above it
        // cleared instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("class_id", classId);
        // Always 2, so this entry point always selects the live-course loader.
        intent.putExtra("goodsType", 2);
        context.startActivity(intent);
    }

    /**
     * 跳转页面
     */
    public static void launchWithGoodsType(Context context, String classId,int goods_type) {
        Intent intent = new Intent(context, MyCourseSubActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("class_id", classId);
        // Any value other than 2 makes the refresh listener use the offline loader.
        intent.putExtra("goodsType",goods_type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourse_sub);
        colorThird = ThemeColorUtil.resolveColor(activity, R.attr.textColorThird, R.color.textColorThird);
        colorTitle = ThemeColorUtil.resolveColor(activity, R.attr.textColorTitle, R.color.textColorTitle);

        // A missing extra defaults to 2, the live-course path.
        goodsType = getIntent().getIntExtra("goodsType",2);

        // Without a class id no request can be made, so the method returns before any view is
        // wired.
        if (getIntent().hasExtra("class_id")) {
            classId = getIntent().getStringExtra("class_id");
        } else {
            finish();
            return;
        }

        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        // The flag is OR'ed into the existing flags so any other paint flags stay set.
        subtitleText.setPaintFlags(subtitleText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        countText = findViewById(R.id.text1);
        qunContainer = findViewById(R.id.qun_container);
        numberTypeText = findViewById(R.id.tv_number_type);
        qqQrText = findViewById(R.id.tv_qq_qr);
        copyView = findViewById(R.id.text);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the group number at index 0 is copied; the tap does nothing when there is
                // no group info.
                if (qqGroupInfo != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("copylink", qqGroupInfo[0]);
                    clipboardManager.setPrimaryClip(clipData);
                    App.getInstance().showToast("复制成功");
                }
            }
        });

        pagerAdapter = new SubclassPagerAdapter();
        finishedAdapter = new MyLiveCourseSubAdapter(activity);
        upcomingAdapter = new MyLiveCourseSubAdapter(activity);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // A pivot of 0.25 keeps the selected tab toward the left quarter when the tabs scroll;
        // adjust mode off lets titles keep their natural widths.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setHorizontalScrollBarEnabled(true);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow the pager's swipes and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is used, because every load replaces the whole list and nothing is
        // paged.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The same goodsType rule chooses the loader for every refresh, including the
                // first automatic one.
                if(goodsType == 2){
                    loadLiveClass(true);
                }else{
                    loadOfflineClass(true);
                }
            }
        });
        // Posting on the pager with a 150 ms delay lets the layout settle first; autoRefresh then
        // fires onRefresh, which makes the first load with needRefresh true.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * 课程信息有变化，需要调用这个重新填充界面中的元素
     */
    private void refreshPages() {
        // New holders, and so new RecyclerViews, are made on every call. The holder count follows
        // tabTitles: for example {"全部课程"} gives one holder and currentTab 0, while two titles give
        // two holders and currentTab 1.
        holders.clear();
        //0 已上的课/全部课程 1 待上的课
        MySubclassHolder holder = new MySubclassHolder(this);
        holder.setAdapter(finishedAdapter);
        holders.add(holder);
        currentTab = 0;
        if (tabTitles.length == 2) {
            holder = new MySubclassHolder(this);
            holder.setAdapter(upcomingAdapter);
            holders.add(holder);
            currentTab = 1;
        }
        // Setting the adapter again, rather than only notifying it, makes the pager drop its old
        // pages and instantiate pages from the new holders.
        viewPager.setAdapter(pagerAdapter);
        // The navigator reads tabTitles again, so its tab count and labels match the pager.
        magicIndicator.getNavigator().notifyDataSetChanged();
        if(qqGroupInfo != null){
            qunContainer.setVisibility(View.VISIBLE);
            qqQrText.setText(qqGroupInfo[0]);
            numberTypeText.setText(serviceType == 2 ? "专属班主任 " : "课程专属QQ群 ");
        } else {
            qunContainer.setVisibility(View.GONE);
        }
    }

    private void loadLiveClass(boolean needRefresh) {
        LiveClassRepository.getInstance().getClassDetail(needRefresh, classId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<LiveClassInfo>() {
                    @Override
                    public void onCompleted() {
                        // The refresh spinner stops both on completion and on error. A null result
                        // only shows a toast and returns, and the spinner is still stopped when
                        // the stream completes.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        new ErrorHandler<>().handleError(e);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(LiveClassInfo liveClassInfo) {
                        if (liveClassInfo == null) {
                            App.getInstance().showToastIcon("找不到该课程", Toast.LENGTH_SHORT);
                            return;
                        }

                        subject = liveClassInfo.getSubject();
                        price = liveClassInfo.getPrice();
                        buySubCount = liveClassInfo.getBuySubCount();
                        subtitleText.setText(subject);

                        // For example, a free course with 12 lessons shows "共12节课", and a paid one
                        // with 12 lessons and buySubCount 3 shows "共12节课  ·  已报名3节".
                        String detailTxt = price == 0 ? String.format("共%1$d节课", liveClassInfo.getSubclass().size())
                                : String.format("共%1$d节课  ·  已报名%2$d节", liveClassInfo.getSubclass().size(), buySubCount);
                        countText.setText(detailTxt);
                        // Group info is kept only when both the number and the QR code are
                        // non-empty.
                        String[] qqGroup = (TextUtils.isEmpty(liveClassInfo.getQq_group_num()) || TextUtils.isEmpty(liveClassInfo.getQr_code())) ?
                                null : new String[]{liveClassInfo.getQq_group_num(), liveClassInfo.getQr_code()};

                        MyLiveCourseSubAdapter.AdItem adItem = null;
                        // The ad item exists only when an intro link is present; otherwise both
                        // adapters receive null.
                        if (!TextUtils.isEmpty(liveClassInfo.getIntro_link())) {
                            adItem = new MyLiveCourseSubAdapter.AdItem();
                            adItem.classId = liveClassInfo.getAdCid();
                            adItem.imagePath = liveClassInfo.getAd_pic();
                            adItem.url = liveClassInfo.getIntro_link();
                        }
                        List<LiveSubClassLight> finishedList = new ArrayList<>();//已上的课
                        List<LiveSubClassLight> upcomingList = new ArrayList<>();//待上的课

                        int index = 0;
                        for (LiveSubClassLight subclass : liveClassInfo.getSubclass()) {
                            // A sub_index of 0 is replaced by the item's position in server order.
                            // For example, the third item with 0 becomes 2, while the first item
                            // stays 0.
                            if (subclass.getSub_index() == 0) {
                                subclass.setSub_index(index);
                            }
                            subclass.setGoods_type(2);
                            // State 0 counts as upcoming and any other state as finished. The
                            // upcoming list keeps server order because only the finished list is
                            // sorted.
                            if (subclass.getState() == 0) {
                                upcomingList.add(subclass);
                            } else {
                                finishedList.add(subclass);
                            }
                            index++;
                        }
                        //从大到小排序
                        Collections.sort(finishedList, new Comparator<LiveSubClassLight>() {
                            @Override
                            public int compare(LiveSubClassLight o1, LiveSubClassLight o2) {
                                int compare;
                                compare = Integer.valueOf((int) o2.getBegin_at()).compareTo(Integer.valueOf((int) o1.getBegin_at()));
                                if (compare == 0 && o1.getBegin_at() > 0 && o2.getBegin_at() > 0) {
                                    compare = Integer.valueOf(o2.getSubclass_id()).compareTo(Integer.valueOf(o1.getSubclass_id()));
                                }
                                return compare;
                            }
                        });
                        // A single "全部课程" tab is used whenever one of the two lists is empty.
                        if (finishedList.size() == 0 || upcomingList.size() == 0) {
                            tabTitles = new String[]{"全部课程"};
                        } else {
                            tabTitles = new String[]{"已上的课", "待上的课"};
                        }

                        // These fields are assigned before refreshPages because it reads them to
                        // show or hide the group panel.
                        qqGroupInfo = qqGroup;
                        serviceType = liveClassInfo.getService_type();
                        // This must follow the tabTitles update, since the number of holders it
                        // builds is what the pager adapter looks up by position.
                        refreshPages();

                        if (finishedList.size() > 0 && upcomingList.size() > 0) {
                            finishedAdapter.setData(finishedList, adItem, qqGroup,liveClassInfo.getService_type());
                            upcomingAdapter.setData(upcomingList, adItem, qqGroup,liveClassInfo.getService_type());
                        } else {//如果只有一种状态的数组，那么也只能承载到已上课程列表
                            // With one tab, whichever list is non-empty goes into the first
                            // adapter. If both are empty, the empty upcoming list is passed.
                            finishedAdapter.setData(finishedList.size() > 0 ? finishedList : upcomingList, adItem, qqGroup,liveClassInfo.getService_type());
                        }

                        // After refreshPages this opens the upcoming tab (1) when there are two
                        // tabs, and tab 0 otherwise.
                        viewPager.setCurrentItem(currentTab);
                    }
                });
    }

    /**
     * 加载录播课详情并填充子课程列表，处理方式与直播课相同
     */
    private void loadOfflineClass(boolean needRefresh) {
        OfflineClassRepository.getInstance().getOfflineClassDetail(needRefresh, classId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<OfflineClassInfo>() {
                    @Override
                    public void onCompleted() {
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        new ErrorHandler<>().handleError(e);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(OfflineClassInfo offlineClassInfo) {
                        if (offlineClassInfo == null) {
                            App.getInstance().showToastIcon("找不到该课程", Toast.LENGTH_SHORT);
                            return;
                        }
                        subject = offlineClassInfo.getTitle();

                        price = offlineClassInfo.getPrice();
                        buySubCount = offlineClassInfo.getBuySubCount();
                        subtitleText.setText(subject);

                        String detailTxt = price == 0 ? String.format("共%1$d节课", offlineClassInfo.getSubsInfo().size())
                                : String.format("共%1$d节课  ·  已报名%2$d节", offlineClassInfo.getSubsInfo().size(), buySubCount);

                        countText.setText(detailTxt);

                        List<LiveSubClassLight> finishedList = new ArrayList<>();//已上的课
                        List<LiveSubClassLight> upcomingList = new ArrayList<>();//待上的课

                        // Each offline lesson is converted into a LiveSubClassLight so the same
                        // adapter, sort and split can be reused.
                        for (OfflineClassInfo.SubsInfoBean offlineClassInfoBean :offlineClassInfo.getSubsInfo()) {
                            LiveSubClassLight subClassLight = new LiveSubClassLight();
                            subClassLight.setBegin_at(offlineClassInfoBean.getBeginAt());
                            subClassLight.setEnd_at(offlineClassInfoBean.getEndAt());
                            subClassLight.setBuy(offlineClassInfoBean.isBuy());
                            // Builds the title from the lesson number, so lesson 3 is titled
                            // "第3节课".
                            subClassLight.setSubject("第"+offlineClassInfoBean.getSubIndex()+"节课");
                            subClassLight.setPrice(offlineClassInfoBean.getPrice());
                            // The id is stored as a string; the comparator below parses it back
                            // with Integer.valueOf.
                            subClassLight.setSubclass_id("" + offlineClassInfoBean.getSubclassId());
                            // The offline index starts at 1 and is stored from 0, so lesson 3 gets
                            // sub_index 2.
                            subClassLight.setSub_index(offlineClassInfoBean.getSubIndex()-1);
                            subClassLight.setTeachers(offlineClassInfoBean.getTeacherName());
                            subClassLight.setClass_id(classId);
                            subClassLight.setGoods_type(5);
                            if (subClassLight.getState() == 0) {
                                upcomingList.add(subClassLight);
                            } else {
                                finishedList.add(subClassLight);
                            }
                        }
                        //从大到小排序
                        Collections.sort(finishedList, new Comparator<LiveSubClassLight>() {
                            @Override
                            public int compare(LiveSubClassLight o1, LiveSubClassLight o2) {
                                int compare;
                                compare = Integer.valueOf((int) o2.getBegin_at()).compareTo(Integer.valueOf((int) o1.getBegin_at()));
                                if (compare == 0 && o1.getBegin_at() > 0 && o2.getBegin_at() > 0) {
                                    compare = Integer.valueOf(o2.getSubclass_id()).compareTo(Integer.valueOf(o1.getSubclass_id()));
                                }
                                return compare;
                            }
                        });
                        if (finishedList.size() == 0 || upcomingList.size() == 0) {
                            tabTitles = new String[]{"全部课程"};
                        } else {
                            tabTitles = new String[]{"已上的课", "待上的课"};
                        }

                        // Offline courses never show the group panel, so refreshPages hides it.
                        qqGroupInfo = null;
                        serviceType = offlineClassInfo.getService_type();
                        refreshPages();

                        if (finishedList.size() > 0 && upcomingList.size() > 0) {
                            // No ad item and no group info are passed for offline courses.
                            finishedAdapter.setData(finishedList, null, null, offlineClassInfo.getService_type());
                            upcomingAdapter.setData(upcomingList, null, null, offlineClassInfo.getService_type());
                        } else {//如果只有一种状态的数组，那么也只能承载到已上课程列表
                            finishedAdapter.setData(finishedList.size() > 0 ? finishedList : upcomingList, null, null, offlineClassInfo.getService_type());
                        }

                        viewPager.setCurrentItem(currentTab);
                    }
                });
    }

    /**
     * Each page is a holder's RecyclerView, and that same view is returned as the page key, so
     * isViewFromObject is a plain identity check.
     */
    public class SubclassPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Relies on refreshPages keeping holders.size() equal to tabTitles.length; a shorter
            // list would make this lookup fail.
            RecyclerView recyclerView = (RecyclerView) holders.get(position).getRecyclerView();
            container.addView(recyclerView);
            return recyclerView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; the holder keeps its RecyclerView, so the page can be added
            // again later.
            container.removeView((View) object);
        }
    }

    /**
     * Builds one title view per tabTitles entry plus a single line indicator; tapping a title
     * moves the pager to that page.
     */
    public CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            ZXIndicatorTitleView titleView = new ZXIndicatorTitleView(context);
            titleView.setText(tabTitles[index]);
            titleView.setPadding(2 * tabPadding, 0, 2 * tabPadding, 0);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own index, so every title switches to its own
                    // page.
                    viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(2);
            indicator.setRoundRadius(DensityUtils.dpToPx(2));
            indicator.setYOffset(DensityUtils.dpToPx(0));
            indicator.setColors(ThemeColorUtil.getBrandGreen(context));
            indicator.setLineHeight(DensityUtils.dpToPx(2));
            // The indicator is a fixed 16 dp by 2 dp line with 2 dp rounded corners, drawn in the
            // brand green.
            indicator.setLineWidth(DensityUtils.dpToPx(16));
            return indicator;
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Records the user's tab choice, but the next load goes through refreshPages, which resets
        // the value to the last tab.
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
