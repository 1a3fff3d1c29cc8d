/*
 * Shows the locally stored offline videos in a two-page ViewPager. The first page holds records of
 * type "study" and the second holds "liveback", each grouped by parent name and given to its own
 * OfflineVideoAdapter. Records are read again from the LitePal database on every onResume, and
 * then the storage line and empty views are refreshed. Edit mode lets the user select rows on the
 * page that was current on entry and delete them after a dialog confirms. From onStart to onStop
 * the activity binds ZXDownloadService and registers two callbacks that find the matching row,
 * repaint its visible holder and copy progress into the adapter's bean.
 */
package com.melrato.app.activity.user.offline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.offline.ChildItemProvider;
import com.melrato.app.adapter.offline.OfflineVideoAdapter;
import com.melrato.app.bean.db.OfflieVideoBean;
import com.melrato.app.function.download.ZXDownloadService;
import com.melrato.app.util.StorageUtil;
import com.melrato.app.widget.ZXIndicatorTitleView;
import com.melrato.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.download.DownloadListener;
import app.download.DownloadTask;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.litepal.crud.DataSupport;

import com.afollestad.materialdialogs.DialogAction;

/**
 * Handles clicks for the back, edit, select-all and delete controls through onClick; tab titles
 * use their own listeners.
 */
public class NewOfflineVideosAty extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView editButton;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private TextView storageText;
    private View bottomAction;
    private StateButton selectAllButton;
    private StateButton deleteButton;

    /**
     * The length of this array sets the page count for both the pager adapter and the indicator.
     * Index 0 must stay the study page and index 1 the live page, because pages.get(0),
     * pages.get(1) and the two adapters are wired by those positions.
     */
    private String[] tabTitles = {"知识点", "直播回放"};
    /**
     * Holds one TabPage per title, built once in initViews and reused by TabPagerAdapter, so each
     * page's RecyclerView keeps its adapter while the pager attaches and detaches it.
     */
    private List<TabPage> pages = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private OfflineVideoAdapter studyAdapter;
    private OfflineVideoAdapter liveAdapter;
    /**
     * Updated by the page-change listener; toggleEditMode reads the pager directly through a local
     * of the same name instead.
     */
    private int currentTab;

    // 编辑模式相关
    private boolean editMode = false;
    /**
     * Index of the page whose adapter is in selection mode, or -1 outside edit mode. Select-all,
     * delete and the delete button state all act on this page, not on the page currently shown.
     */
    private int editingTab = -1;
    /**
     * Reset to false whenever edit mode is entered or left, so the first select-all tap selects
     * everything.
     */
    private boolean allSelected = false;

    // 下载服务绑定相关
    private boolean serviceBound = false;


    /**
     * Opens the screen on the first page, because no "whitchTab" extra is set and initViews falls
     * back to 0.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, NewOfflineVideosAty.class);
        context.startActivity(i);
    }

    public static void launchAtTab(Context context, int tabPosition) {
        Intent i = new Intent(context, NewOfflineVideosAty.class);
        // initViews moves the pager only when this value is above 0; for example, 1 opens the live
        // playback page.
        i.putExtra("whitchTab", tabPosition);
        context.startActivity(i);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_offline_videos);
        // Must run before onResume's loadVideos and before the service connection, which both
        // dereference the adapters and pages created here.
        initViews();
        ZXDownloadService.start(context);
    }

    @Override
    public void onDestroy() {
        // Each adapter is released only if it was assigned, checked independently of the other.
        super.onDestroy();
        if (liveAdapter != null) {
            liveAdapter.release();
        }
        if (studyAdapter != null) {
            studyAdapter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so rows deleted or downloaded elsewhere appear. It
        // also replaces the bean objects that the download callbacks write into.
        loadVideos();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop keeps the download callbacks attached only while
        // the activity is started.
        bindDownloadService();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Also clears both service callbacks before unbinding, so the service stops calling into
        // this activity's views.
        unbindDownloadService();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                toggleEditMode();
                break;
            case R.id.tv_select_all:
                // Outside edit mode the tap is ignored. The tracking call is made before the early
                // return because the return skips the call at the end of the method.
                if (!editMode) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Alternates between selecting every row and none on the page under edit;
                // notifyDataSetChanged redraws the checkboxes.
                allSelected = !allSelected;
                if (editingTab > -1) {
                    // 更新当前tab
                    if (editingTab == 0) {
                        studyAdapter.selectAll(allSelected);
                        studyAdapter.notifyDataSetChanged();
                    } else {
                        liveAdapter.selectAll(allSelected);
                        liveAdapter.notifyDataSetChanged();
                    }
                }
                updateDeleteButton();
                break;
            case R.id.tv_delete:
                //弹窗确认
                OfflineVideoAdapter adapter;
                int selectedCount;
                // 确定当前是哪个适配器
                if (editingTab == 0) {
                    adapter = studyAdapter;
                } else {
                    adapter = liveAdapter;
                }
                selectedCount = adapter.getSelectedCount();

                // The count is captured when the dialog is built. On confirmation the selected
                // rows are deleted and edit mode is left, which clears selection and hides the
                // bottom bar. The storage text and empty views are then recomputed.
                new MaterialDialog.Builder(this)
                        .content(String.format("点击确定将删除您 已选择的%d个视频", selectedCount))
                        .positiveText("删除")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (editingTab == 0) {
                                    studyAdapter.deleteSelected();
                                } else {
                                    liveAdapter.deleteSelected();
                                }
                                toggleEditMode();
                                refreshStorageInfo();
                            }
                        })
                        .show();
                break;
        }
        // Click tracking for every case that reaches the end of the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Must run before any other instance method here. The click handlers, loadVideos,
     * refreshStorageInfo and the download callbacks all use the pages and adapters it creates.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        editButton = (TextView) findViewById(R.id.tv_edit);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        storageText = (TextView) findViewById(R.id.tv_storage);
        bottomAction = findViewById(R.id.bottom_action);
        selectAllButton = findViewById(R.id.tv_select_all);
        deleteButton = (StateButton) findViewById(R.id.tv_delete);
        // Starts disabled because no rows can be selected until edit mode is entered.
        deleteButton.setEnabled(false);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // 初始化页面
        for (int i = 0; i < tabTitles.length; i++) {
            TabPage page = new TabPage(this);
            pages.add(page);
        }

        // 设置ViewPager
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 设置MagicIndicator
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Non-adjust mode keeps each title at its natural width so the strip scrolls. The 0.25
        // pivot positions the selected title a quarter of the way across while scrolling.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ZXIndicatorTitleView titleView = new ZXIndicatorTitleView(context);
                titleView.setText(tabTitles[index]);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // Only the pager is moved; the indicator follows through the
                        // ViewPagerHelper binding below.
                        viewPager.setCurrentItem(index);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 16dp width set below instead of the
                // title's width. The line is 2dp tall and has no vertical offset.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(UIUtil.dip2px(context, 0));
                indicator.setColors(Color.parseColor("#FFAE54"));
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 16));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the line tracks
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // 设置适配器到RecyclerView
        studyAdapter = new OfflineVideoAdapter(this);
        // A checkbox change on either adapter re-evaluates the delete button. updateDeleteButton
        // reads only the page under edit, so a change on the other adapter leaves the button as it
        // is.
        studyAdapter.setSelectionListener(new OfflineVideoAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateDeleteButton();
            }
        });
        // Page 0 gets the study adapter and page 1 the live adapter; getChildVh and
        // findLiveChildVh depend on this pairing.
        pages.get(0).recyclerView.setAdapter(studyAdapter);

        liveAdapter = new OfflineVideoAdapter(this);
        liveAdapter.setSelectionListener(new OfflineVideoAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                // 选择状态变化时更新删除按钮
                updateDeleteButton();
            }
        });
        pages.get(1).recyclerView.setAdapter(liveAdapter);


        // Values of 0 or below keep the pager on its default first page.
        int showposition = getIntent().getIntExtra("whitchTab", 0);// 接收传递过来的值
        if (showposition > 0) {
            viewPager.setCurrentItem(showposition);
        }
    }

    /**
     * Reads every OfflieVideoBean and groups them into one map per type, keyed by parent name.
     * Records whose type is neither "liveback" nor "study" are dropped. For example, three study
     * rows with parents A, A and B give {A: 2 items, B: 1 item}. Both adapters receive their map
     * even when it is empty, which clears rows deleted elsewhere. refreshStorageInfo then sets the
     * empty views from the new counts.
     */
    private void loadVideos() {
        List<OfflieVideoBean> all = DataSupport.findAll(OfflieVideoBean.class);
        Map<String, List<OfflieVideoBean>> liveMap = new HashMap<>();
        Map<String, List<OfflieVideoBean>> studyMap = new HashMap<>();
        if (all != null && all.size() > 0) {
            for (OfflieVideoBean o : all) {
                if ("liveback".equals(o.getType())) {
                    // Creates the group list the first time a parent name is seen. A null parent
                    // name is a valid HashMap key, so such rows share one group.
                    if (liveMap.get(o.getParent_name()) == null) {
                        liveMap.put(o.getParent_name(), new ArrayList<OfflieVideoBean>());
                    }
                    List<OfflieVideoBean> tmp = liveMap.get(o.getParent_name());
                    tmp.add(o);
                    liveMap.put(o.getParent_name(), tmp);
                }
                if ("study".equals(o.getType())) {
                    if (studyMap.get(o.getParent_name()) == null) {
                        studyMap.put(o.getParent_name(), new ArrayList<OfflieVideoBean>());
                    }
                    List<OfflieVideoBean> tmp = studyMap.get(o.getParent_name());
                    tmp.add(o);
                    studyMap.put(o.getParent_name(), tmp);
                }
            }
        }
        studyAdapter.loadVideos(studyMap);
        liveAdapter.loadVideos(liveMap);
        refreshStorageInfo();
    }

    /**
     * Leaving edit mode turns selection off and clears it on the page in editingTab, then sets
     * editingTab to -1. Entering records the pager's current page and turns selection on for that
     * page only. allSelected is reset either way. updateDeleteButton runs last, which disables the
     * button on exit because editingTab is then -1.
     */
    private void toggleEditMode() {
        // Reads the pager directly; this local shadows the field of the same name.
        int currentTab = viewPager.getCurrentItem();
        if (editMode) {
            editButton.setText("编辑");
            editMode = false;
            allSelected = false;
            if (editingTab > -1) {
                if (editingTab == 0) {
                    studyAdapter.setSelectionMode(editMode);
                    studyAdapter.selectAll(allSelected);
                    studyAdapter.notifyDataSetChanged();
                } else {
                    liveAdapter.setSelectionMode(editMode);
                    liveAdapter.selectAll(allSelected);
                    liveAdapter.notifyDataSetChanged();
                }
                editingTab = -1;
            }
            bottomAction.setVisibility(View.GONE);
        } else {
            editButton.setText("退出编辑");
            editMode = true;
            allSelected = false;
            editingTab = currentTab;
            if (editingTab == 0) {
                studyAdapter.setSelectionMode(editMode);
                studyAdapter.selectAll(allSelected);
                studyAdapter.notifyDataSetChanged();
            } else {
                liveAdapter.setSelectionMode(editMode);
                liveAdapter.selectAll(allSelected);
                liveAdapter.notifyDataSetChanged();
            }
            // The bottom bar holds the select-all and delete buttons, shown only in edit mode.
            bottomAction.setVisibility(View.VISIBLE);

        }
        updateDeleteButton();
    }


    /**
     * Counts the selection on the page under edit only. With editingTab at -1 the count stays 0
     * and the button is disabled.
     */
    private void updateDeleteButton() {
        int selectedCount = 0;
        if (editingTab > -1) {
            if (editingTab == 0) {
                selectedCount = studyAdapter.getSelectedCount();
            } else {
                selectedCount = liveAdapter.getSelectedCount();
            }
        }
        deleteButton.setEnabled(selectedCount > 0);
    }

    /**
     * Builds a new StorageUtil on each call and shows free space for phone storage, plus the SD
     * card when one is reported. It then shows each page's empty view when its adapter reports no
     * items, so it also acts as the empty-state refresh after loading and deleting.
     */
    public void refreshStorageInfo() {
        StorageUtil storageUtil = new StorageUtil(this);
        String text;
        if (storageUtil.hasSdCard()) {
            long sizePhone = storageUtil.getAvailableSize(storageUtil.getPhonePath());
            long sizeSd = storageUtil.getAvailableSize(storageUtil.getSdCardPath());
            text = String.format("手机存储：剩余%s  |  SD卡存储：剩余%s",
                    storageUtil.formatSize(sizePhone),
                    storageUtil.formatSize(sizeSd));
        } else {
            long sizePhone = storageUtil.getAvailableSize(storageUtil.getPhonePath());
            text = String.format("手机存储：剩余%s",
                    storageUtil.formatSize(sizePhone));
        }
        storageText.setText(text);
        pages.get(0).setEmpty(studyAdapter.getItemCount() == 0);
        pages.get(1).setEmpty(liveAdapter.getItemCount() == 0);
    }

    /**
     * Looks up the live adapter only, by vid and quality. findViewHolderForAdapterPosition returns
     * null when the row is off screen or not yet laid out, so callers must handle a null result.
     */
    private ChildItemProvider.ItemGroupChildVH findLiveChildVh(String name, String quality) {
        RecyclerView recyclerView = pages.get(1).recyclerView;

        ChildItemProvider.ItemGroupChildVH targetVh = null;
        int position = liveAdapter.findPositionByVid(name, quality);
        if (position >= 0) {
            targetVh = (ChildItemProvider.ItemGroupChildVH) recyclerView.findViewHolderForAdapterPosition(position);
        }
        return targetVh;
    }

    /**
     * Uses the same live-only lookup as findLiveChildVh but returns the adapter's bean, which
     * exists even when the row is not visible. Returns null when no live row matches.
     */
    private OfflieVideoBean findBeanByName(String name, String quality) {
        int position = liveAdapter.findPositionByVid(name, quality);
        OfflieVideoBean bean = null;
        if (position >= 0) {
            bean = liveAdapter.getVideo(position);
        }
        return bean;
    }

    /**
     * Listens to app.download tasks, matched by task id against the study list first and then the
     * live list. Each event repaints the visible holder, if there is one, and writes sizes and the
     * error flag into the adapter's bean. These writes touch only the in-memory beans, which the
     * next loadVideos replaces with database rows.
     */
    private void setupDownloadService() {
        // downloadService is assigned in onServiceConnected just before this method is called.
        downloadService.setDownloadListener(new DownloadListener() {
            @Override
            public void onStarted(DownloadTask task) {
                ChildItemProvider.ItemGroupChildVH targetVh = getChildVh(task.getTaskId());
                if (targetVh != null) {
                    targetVh.showConnecting();
                }
            }

            @Override
            public void onWaiting(DownloadTask task) {
                ChildItemProvider.ItemGroupChildVH targetVh = getChildVh(task.getTaskId());
                if (targetVh != null) {
                    targetVh.showWaiting();
                }
            }

            // No UI change here; onStarted already shows the connecting state.
            @Override
            public void onConnecting(DownloadTask task) {

            }

            @Override
            public void onCompleted(DownloadTask task, long downloadedSize, long fileSize) {
                ChildItemProvider.ItemGroupChildVH targetVh = getChildVh(task.getTaskId());
                if (targetVh != null) {
                    // Downloaded and total size are both set to fileSize so the bean reads as
                    // complete, and any earlier error flag is cleared.
                    targetVh.showFinished(fileSize);
                }
                OfflieVideoBean beanAt = getBeanAt(task.getTaskId());
                if(beanAt != null){
                    beanAt.setDownloaded_size(fileSize);
                    beanAt.setTotal_size(fileSize);
                    beanAt.setIs_error(0);
                }
            }

            @Override
            public void onCancelled(DownloadTask task, long downloadedSize, long fileSize) {
                ChildItemProvider.ItemGroupChildVH targetVh = getChildVh(task.getTaskId());
                if (targetVh != null) {
                    // Progress is scaled to the bar's max. For example, 30 MB of 120 MB with a max
                    // of 100 gives 0.25 × 100 = 25. Multiplying by 1f forces float math, because
                    // long division would give 0 for any partial download.
                    targetVh.showPaused((int) (downloadedSize * 1f / fileSize * targetVh.progressBar.getMax()));
                }

                OfflieVideoBean beanAt = getBeanAt(task.getTaskId());
                if(beanAt != null){
                    beanAt.setDownloaded_size(downloadedSize);
                    beanAt.setTotal_size(fileSize);
                    beanAt.setIs_error(0);
                }
            }

            @Override
            public void onPrepared(DownloadTask task, long downloadedSize, long fileSize) {

            }

            @Override
            public void onProgress(DownloadTask task, long downloadedSize, long fileSize) {
                ChildItemProvider.ItemGroupChildVH targetVh = getChildVh(task.getTaskId());
                if (targetVh != null) {
                    // Uses the same scaling as the paused case, and also passes the raw byte
                    // counts for the holder's size text.
                    targetVh.showDownloading((int) (downloadedSize * 1f / fileSize * targetVh.progressBar.getMax()), downloadedSize, fileSize);
                }
                OfflieVideoBean beanAt = getBeanAt(task.getTaskId());
                if(beanAt != null){
                    beanAt.setDownloaded_size(downloadedSize);
                    beanAt.setTotal_size(fileSize);
                    beanAt.setIs_error(0);
                }
            }

            @Override
            public void onError(DownloadTask task, Throwable throwable) {
                ChildItemProvider.ItemGroupChildVH targetVh = getChildVh(task.getTaskId());
                if (targetVh != null) {
                    // The failure is shown with progress 0. Only the error flag is set on the
                    // bean, so the byte counts from the last progress event are kept.
                    targetVh.showFailed(0);
                }
                OfflieVideoBean beanAt = getBeanAt(task.getTaskId());
                if(beanAt != null){
                    beanAt.setIs_error(1);
                }
            }
        });
    }

    // 添加一个新的下载监听器用于处理直播视频
    private void setupLiveDownloadListener() {
        // Handles app.shared.core.util.video.aliyun.download.DownloadTask events, which are matched by vid and quality against the live list only.
        downloadService.setCallback(new ZXDownloadService.DownloadCallback() {
            @Override
            public void onStop(app.shared.core.util.video.aliyun.download.DownloadTask task) {
                // This callback carries no byte counts, so the paused percent is recomputed from
                // the bean's stored sizes on a 0–100 scale. For example, 40 MB of 160 MB gives 25.
                // If no bean matches, the percent falls back to 0.
                ChildItemProvider.ItemGroupChildVH targetVh = findLiveChildVh(task.getVid(), task.getQuality());
                OfflieVideoBean bean = findBeanByName(task.getVid(), task.getQuality());
                int percent = bean != null ? (int) (bean.getDownloaded_size() * 1f / bean.getTotal_size() * 100f) : 0;
                if (targetVh != null) {
                    targetVh.showPaused(percent);
                }
            }

            @Override
            public void onWait(app.shared.core.util.video.aliyun.download.DownloadTask task) {
            }

            @Override
            public void onStart(app.shared.core.util.video.aliyun.download.DownloadTask task) {
                ChildItemProvider.ItemGroupChildVH targetVh = findLiveChildVh(task.getVid(), task.getQuality());
                if (targetVh != null) {
                    targetVh.showConnecting();
                }
            }

            @Override
            public void onCompletion(app.shared.core.util.video.aliyun.download.DownloadTask task) {
                Logger2.debug("下載监听------>onCompletion");
                ChildItemProvider.ItemGroupChildVH targetVh = findLiveChildVh(task.getVid(), task.getQuality());
                if (targetVh != null) {
                    // Besides the sizes and error flag, this path also stores the task's save path
                    // on the bean, which the app.download listener does not do.
                    targetVh.showFinished(task.getSize());
                }
                OfflieVideoBean bean = findBeanByName(task.getVid(), task.getQuality());
                if(bean != null){
                    bean.setDownloaded_size(task.getSize());
                    bean.setTotal_size(task.getSize());
                    bean.setIs_error(0);
                    bean.setFile_path(task.getSavePath());
                }
            }

            @Override
            public void onError(app.shared.core.util.video.aliyun.download.DownloadTask task, int code, String message, String filePath) {
                Logger2.debug("下載监听------>onError");
                // Only this callback checks the task for null before matching by vid and quality.
                if(task != null){
                    ChildItemProvider.ItemGroupChildVH targetVh = findLiveChildVh(task.getVid(), task.getQuality());
                    if(targetVh != null){
                        targetVh.showFailed(0);
                    }
                    OfflieVideoBean bean = findBeanByName(task.getVid(), task.getQuality());
                    if(bean != null){
                        bean.setIs_error(1);
                    }
                }
            }

            @Override
            public void onProgress(app.shared.core.util.video.aliyun.download.DownloadTask task, int percent) {
                ChildItemProvider.ItemGroupChildVH targetVh = findLiveChildVh(task.getVid(), task.getQuality());
                long fileSize = task.getSize();
                // The event gives only a percent, so the byte count is derived from the task size.
                // For example, 40 percent of a 200,000,000-byte file gives 80,000,000. Dividing by
                // 100.0f keeps the math in float, whereas integer division would give 0 for every
                // value below 100.
                long downloadedSize = (long) (fileSize * (percent / 100.0f));
                if (targetVh != null) {
                    targetVh.showDownloading(percent, downloadedSize, fileSize);
                }
                OfflieVideoBean bean = findBeanByName(task.getVid(), task.getQuality());
                if(bean != null){
                    bean.setDownloaded_size(downloadedSize);
                    bean.setTotal_size(fileSize);
                    bean.setIs_error(0);
                }
            }
        });
    }

    // 绑定/解绑下载服务
    private void bindDownloadService() {
        // serviceBound is set in onServiceConnected, not here, so it reflects an established
        // connection rather than a pending bind request.
        if (!serviceBound) {
            Intent intent = new Intent(this, ZXDownloadService.class);
            // BIND_AUTO_CREATE creates the service if it is not already running; the result
            // arrives later in connection.onServiceConnected.
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindDownloadService() {
        // unbindService throws IllegalArgumentException for a connection that was never
        // registered, so it is called only after a connection was established.
        if (serviceBound) {
            downloadService.setDownloadListener(null);
            downloadService.setCallback(null);
            unbindService(connection);
            serviceBound = false;
        }
    }

    // 服务连接
    private ServiceConnection connection = new ServiceConnection() {
        // The cast to ZXDownloadService.LocalBinder holds only for an in-process bind of that
        // service. Both callbacks are registered after downloadService is assigned, because they
        // dereference it.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            ZXDownloadService.LocalBinder binder = (ZXDownloadService.LocalBinder) service;
            downloadService = binder.getService();

            // 设置下载监听器
            setupDownloadService();
            setupLiveDownloadListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process is lost, not on unbindService, so
            // onStop's unbind path does not pass through here.
            serviceBound = false;
            downloadService.setDownloadListener(null);

        }
    };

    /**
     * Serves the prebuilt page views from pages instead of inflating new ones. Each view is its
     * own key object, compared by identity in isViewFromObject. destroyItem only detaches the
     * view, so the page and its RecyclerView adapter survive and are re-added on return.
     */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).itemView;
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Wraps one inflated page with a vertical RecyclerView and an empty view. setEmpty changes
     * only the empty view's visibility; the RecyclerView's visibility is left as it is.
     */
    private class TabPage {
        private View itemView;
        RecyclerView recyclerView;
        private View emptyView;

        public TabPage(Context context) {
            // Inflated with a null parent; TabPagerAdapter adds the view to the pager container
            // later.
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_page_offline_video, null);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            emptyView = itemView.findViewById(R.id.empty_view);
        }

        public void setEmpty(boolean isEmpty) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null until the first onServiceConnected, which assigns it and then registers both callbacks.
     */
    private ZXDownloadService downloadService;


    /**
     * Searches the study adapter first and switches to the live page's RecyclerView only when the
     * task id is not found there, so an id present in both lists resolves to the study row.
     * Returns null when neither list has the id or the row has no bound holder, for example when
     * it is scrolled off screen.
     */
    private ChildItemProvider.ItemGroupChildVH getChildVh(int taskId) {
        RecyclerView recyclerView = pages.get(0).recyclerView;

        // 根据任务ID找到对应的ViewHolder
        int position = studyAdapter.findPositionByTaskId(taskId);
        if (position < 0) {
            position = liveAdapter.findPositionByTaskId(taskId);
            recyclerView = pages.get(1).recyclerView;
        }
        ChildItemProvider.ItemGroupChildVH targetVh = null;
        if (position >= 0) {
            targetVh = (ChildItemProvider.ItemGroupChildVH) recyclerView.findViewHolderForAdapterPosition(position);
        }
        return targetVh;
    }

    /**
     * Uses the same study-then-live order as getChildVh but returns the adapter's bean whether or
     * not the row is visible, so progress is recorded for rows off screen too.
     */
    private OfflieVideoBean getBeanAt(int taskId) {
        // 根据任务ID找到对应的视频
        int position = studyAdapter.findPositionByTaskId(taskId);
        OfflieVideoBean bean = null;
        if (position < 0) {
            position = liveAdapter.findPositionByTaskId(taskId);
            if (position >= 0) {
                bean = liveAdapter.getVideo(position);
            }
        } else {
            bean = studyAdapter.getVideo(position);
        }
        return bean;
    }
}
