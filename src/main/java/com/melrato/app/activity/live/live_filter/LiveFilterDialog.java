/*
 * Shows a bottom dialog where the user picks lecture labels for the owning live-course fragment,
 * then applies them. onCreateView binds the buttons. loadLabelGroups then either reuses
 * labelGroups or fetches and builds them, and showCurrentPage hands them to a single
 * FilterPageHolder placed in the container. Each selection change in that page sets selectionMade
 * and calls updateButtonState, which re-reads labelGroups from the page adapter to enable reset
 * and confirm. Confirm runs submitFilters, which joins the selected ids, sets them on the
 * fragment's "免费课" class items, reloads those items and then dismisses the dialog. The fragment is
 * held through a WeakReference that is dereferenced on every use.
 */
package com.melrato.app.activity.live.live_filter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.live.LiveClassItem;
import com.melrato.app.activity.live.LiveListItem;
import com.melrato.app.activity.live.TabLiveFragment;
import app.net.error.RxSchedulers;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.class_label.LiveClassLabelResponse;
import com.melrato.app.bean.class_label.LiveLabel;
import com.melrato.app.bean.class_label.LiveLabelGroup;
import com.melrato.app.bean.class_label.LiveLabelSubGroup;
import com.melrato.app.function.subject.SubjectManager;
import app.network.ApiClient;
import app.util.AnalyticsTracker;
import app.util.Logger2;
import app.util.ThemeColorUtil;
import com.melrato.app.widget.ZXBottomDialog;
import com.melrato.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.BookLiveApi;

public class LiveFilterDialog extends ZXBottomDialog {
    private final String systemCourseLabel;
    private final String topicCourseLabel;
    private final String lectureLabel;
    private boolean lectureOnly;

    private LinearLayout container;
    private StateButton resetButton, confirmButton;

    /**
     * Starts with all three labels; bindViews cuts it to the lecture label alone when lectureOnly
     * is set, and getTabCount then reports 1.
     */
    private String[] tabTitles;
    /**
     * Filled lazily by showCurrentPage, which adds a holder only when the list is empty, so it
     * holds at most one entry; reset and confirm read index 0 and so assume the page has been
     * shown.
     */
    private List<FilterPageHolder> pageHolders;
    /**
     * False until the adapter first reports a change; reset does not clear it, so confirm stays
     * enabled after a reset and can submit an empty filter.
     */
    private boolean selectionMade;

    /**
     * labelGroups is the list shown and submitted, and updateButtonState and submitFilters replace
     * it with the adapter's list; the other two lists are only cleared on submit.
     */
    public List<LiveFilterAdapter.FilterGroup> categoryGroups;
    public List<LiveFilterAdapter.FilterGroup> subjectGroups;
    public List<LiveFilterAdapter.FilterGroup> labelGroups;

    private int selectedColor, unselectedColor;

    private View.OnClickListener clickListener;
    private LiveFilterAdapter.SelectionListener adapterListener;

    private WeakReference<TabLiveFragment> fragmentRef;

    public LiveFilterDialog(TabLiveFragment fragment, View anchor, boolean lectureOnly) {
        systemCourseLabel = "系统课";
        topicCourseLabel = "专题课";
        lectureLabel = "讲座";
        this.lectureOnly = true;
        tabTitles = new String[] {systemCourseLabel, topicCourseLabel, lectureLabel};
        pageHolders = new ArrayList<>();
        selectionMade = false;
        categoryGroups = new ArrayList<>();
        subjectGroups = new ArrayList<>();
        labelGroups = new ArrayList<>();


        // Confirm submits before dismissing, and reset clears every label and refreshes page 0;
        // every click, handled or not, is then reported to the tracking helper.
        clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_confirm:
                        submitFilters();
                        dismiss();
                        break;
                    case R.id.btn_reset:
                        applySelectionAt(0);
                        break;
                    case R.id.iv_close:
                        dismiss();
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        // Any change in the page counts as a selection, even one that deselects everything, so
        // confirm becomes enabled from then on.
        adapterListener = new LiveFilterAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                selectionMade = true;
                updateButtonState();
            }
        };

        // Weak so the dialog does not keep the fragment alive; later uses call get() directly.
        fragmentRef = new WeakReference<>(fragment);
        this.lectureOnly = lectureOnly;
    }

    /**
     * Clears the selected flag in place on every item; null lists and groups with null items are
     * skipped.
     */
    private void clearSelections(List<LiveFilterAdapter.FilterGroup> groups) {
        if (groups != null) {
            for (LiveFilterAdapter.FilterGroup categoryGroup : groups) {
                if (categoryGroup.items != null) {
                    for (LiveFilterAdapter.FilterItem item : categoryGroup.items) {
                        item.selected = false;
                    }
                }
            }
        }
    }

    /**
     * Positions past the end give an empty title instead of throwing.
     */
    private String getTabTitle(int pos) {
        if (pos < tabTitles.length) {
            return tabTitles[pos];
        }

        return "";
    }

    /**
     * Fetches labels only once per dialog: a non-empty labelGroups, left by an earlier open, is
     * shown again with its current selections.
     */
    private void loadLabelGroups() {
        if (labelGroups.size() > 0) {
            showCurrentPage();
            return;
        }

        // 获取 FilterGroup、FilterItem 数据
        ApiClient.getInstance().service(BookLiveApi.class)
                .toObservable()
                .compose(fragmentRef.get().bindToLifecycle())
                .compose(RxSchedulers.<LiveClassLabelResponse>create())
                .subscribe(new ZXSubscriber<LiveClassLabelResponse>(fragmentRef.get().getContext()) {
                    @Override
                    public void onNext(LiveClassLabelResponse bookClassLabelResponse) {
                        super.onNext(bookClassLabelResponse);
                        // Only code 1 builds groups; any other code leaves labelGroups empty and
                        // the page unshown, so the next call fetches again.
                        if (bookClassLabelResponse.getCode() == 1) {

                            for (LiveLabelGroup labelGroup : bookClassLabelResponse.getLiveLabel()) {
                                for (LiveLabelSubGroup subGroup : labelGroup.getChildren()) {
                                    LiveFilterAdapter.FilterGroup filterGroup = new LiveFilterAdapter.FilterGroup();
                                    List<LiveFilterAdapter.FilterItem> items = new ArrayList<>();
                                    // Keeps only the "讲座内容" sub-group under the "免费课" module, and
                                    // only when it has labels; each label id is turned into a
                                    // string for the joined filter.
                                    if ("免费课".equals(labelGroup.getModule_name())
                                            && "讲座内容".equals(subGroup.getModule_name())
                                            && subGroup.getChildren().size() > 0) {

                                        for (LiveLabel liveLabel : subGroup.getChildren()) {
                                            LiveFilterAdapter.FilterItem item = new LiveFilterAdapter.FilterItem();
                                            item.name = liveLabel.getLabel_name();
                                            item.id = liveLabel.getLabel_id() + "";
                                            items.add(item);
                                        }

                                        filterGroup.title = subGroup.getModule_name();
                                        filterGroup.items = items;
                                        labelGroups.add(filterGroup);
                                    }
                                }
                            }

                            LiveFilterAdapter.FilterGroup statusGroup = new LiveFilterAdapter.FilterGroup();
                            LiveFilterAdapter.FilterGroup periodGroup = new LiveFilterAdapter.FilterGroup();

                            // Only the first matching sub-group is kept, and the list is emptied
                            // so the status group can go first. For example, one match gives
                            // [status group, lecture-content group].
                            if (labelGroups.size() > 0) {
                                periodGroup = labelGroups.get(0);
                                labelGroups.clear();
                            }

                            List<LiveFilterAdapter.FilterItem> items = new ArrayList<>();
                            String[] names = new String[]{"未开始讲座", "往期讲座"};
                            for (int i = 0; i < names.length; ++i) {
                                LiveFilterAdapter.FilterItem item = new LiveFilterAdapter.FilterItem();
                                item.name = names[i];
                                // String concatenation gives the ids "10001" and "10002" to the
                                // two status items.
                                item.id = "1000" + (i + 1);
                                items.add(item);
                            }
                            statusGroup.title = "课程状态";
                            statusGroup.items = items;
                            labelGroups.add(statusGroup);

                            // The matched group is appended only when its items list is set, which
                            // the matching branch always does.
                            if (periodGroup.items != null) {
                                labelGroups.add(periodGroup);
                            }

                            showCurrentPage();
                        }
                    }

                    // Errors get only the subscriber's default handling, so the container stays
                    // empty.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Reuses the single holder and resets its items to the current labelGroups, so the page can be
     * rebuilt with selections kept.
     */
    private void showCurrentPage() {
        FilterPageHolder pageHolder;

        if (pageHolders.size() > 0) {
            pageHolder = pageHolders.get(0);
        } else {
            pageHolder = new FilterPageHolder(fragmentRef.get().getContext());
            pageHolders.add(pageHolder);
        }

        pageHolder.setListener(adapterListener);
        pageHolder.content.setItems(labelGroups);

        // A view can have only one parent, so the page view is detached before being added to this
        // dialog's container.
        LinearLayout parent = (LinearLayout) pageHolder.getView().getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        container.removeAllViews();
        container.addView(pageHolder.getView());
    }

    private void submitFilters() {
        List<LiveFilterAdapter.FilterGroup> groups = new ArrayList<>();

        // Takes the adapter's current list so the selections made in the page are the ones
        // submitted.
        labelGroups = pageHolders.get(0).content.getItems();

        SelectedData selectedData = new SelectedData(labelGroups);
        String commaIdsString = selectedData.getIdsString();

        // Every LiveClassItem in the fragment is reloaded: "免费课" items get the joined ids, others
        // get an empty filter. For example, picking "往期讲座" and a label with id 7 gives "10002,7".
        for (LiveListItem viewItem : fragmentRef.get().liveItems) {
            if (viewItem instanceof LiveClassItem) {
                LiveClassItem liveClassItem = (LiveClassItem) viewItem;
                if (liveClassItem != null) {
                    String moduleName = liveClassItem.getModuleName();
                    String idsString = "免费课".equals(moduleName) ? commaIdsString : "";
                    liveClassItem.setCategoryFilter(idsString);
                    liveClassItem.reload();
                }
            }
        }

        clearSelections(categoryGroups);
        clearSelections(subjectGroups);

        // Sends the selection as comma-joined categories and names, tagged with the current
        // subject name and the fixed course type.
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("学科", SubjectManager.getInstance().getName());
        eventData.put("标签分类", selectedData.getLabelCategories());
        eventData.put("标签名称", selectedData.getLabelNames());
        eventData.put("课程类型", "免费课");
        AnalyticsTracker.INSTANCE.track(App.getInstance(), "直播课_课程筛选_点击", eventData);
    }

    /**
     * Clears selections on labelGroups and pushes the list back into the page at the given index,
     * which must already exist.
     */
    private void applySelectionAt(int tab) {
        List<LiveFilterAdapter.FilterGroup> groups = labelGroups;

        clearSelections(groups);
        pageHolders.get(tab).content.setItems(groups);
        updateButtonState();
    }

    /**
     * Before any change only confirm is touched, staying disabled. After a change, confirm is
     * always enabled and reset only when at least one id is selected.
     */
    private void updateButtonState() {
        if (pageHolders.size() > 0) {
            labelGroups = pageHolders.get(0).content.getItems();
        }

        SelectedData selectedData = new SelectedData(labelGroups);
        String labelFilterString = selectedData.getIdsString();

        if (!selectionMade) {
            confirmButton.setEnabled(false);
        } else {
            if (TextUtils.isEmpty(labelFilterString)) {
                resetButton.setEnabled(false);
                confirmButton.setEnabled(true);
            } else {
                resetButton.setEnabled(true);
                confirmButton.setEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // bindViews must run first: the cached path of loadLabelGroups reaches container right
        // away, and initButtonState needs both buttons.
        View contentView = inflater.inflate(R.layout.dialog_live_filter, container, false);
        bindViews(contentView);
        loadLabelGroups();

        initButtonState();
        return contentView;
    }

    public void bindViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.container);

        resetButton = (StateButton) view.findViewById(R.id.btn_reset);
        resetButton.setEnabled(false);

        confirmButton = (StateButton) view.findViewById(R.id.btn_confirm);
        confirmButton.setEnabled(false);

        resetButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        view.findViewById(R.id.iv_close).setOnClickListener(clickListener);

        // Each colour comes from a theme attribute, with a colour resource as the fallback.
        selectedColor = ThemeColorUtil.resolveColor(view.getContext(), R.attr.brandColorGreen, R.color.brandColorGreen);
        unselectedColor = ThemeColorUtil.resolveColor(view.getContext(), R.attr.textColorThird, R.color.textColorThird);
        if (lectureOnly) {
            tabTitles = new String[] {lectureLabel};
        }
    }

    public int getTabCount() {
        return tabTitles.length;
    }

    public void initButtonState() {
        updateButtonState();
    }

    /**
     * Collects the selected items in group order, appending one category entry per selected item.
     * For example, two picks in group "A" give categories "A,A" and names "x,y".
     */
    public static class SelectedData {
        private List<LiveFilterAdapter.FilterItem> selectedItems = new ArrayList<>();
        private String labelCategories = "";
        private String labelNames = "";

        public SelectedData(List<LiveFilterAdapter.FilterGroup> groups) {
            for (LiveFilterAdapter.FilterGroup group : groups) {
                if (group.items != null) {
                    for (LiveFilterAdapter.FilterItem item : group.items) {
                        if (item.selected) {
                            selectedItems.add(item);
                            labelCategories += group.title + ",";
                            labelNames += item.name + ",";
                        }
                    }
                }
            }
        }

        /**
         * Rebuilt on each call; it is empty when nothing is selected, otherwise the ids are joined
         * with commas and the trailing comma is dropped.
         */
        public String getIdsString() {
            StringBuilder builder = new StringBuilder();
            for (LiveFilterAdapter.FilterItem item : selectedItems) {
                builder.append(item.id + ",");
            }
            String idsString = builder.toString();

            if (!TextUtils.isEmpty(idsString)) {
                idsString = idsString.substring(0, idsString.length() - 1);
            }

            Logger2.debug("SelectedData", "getIdsString --> " + idsString);
            return idsString;
        }

        /**
         * Trims the stored value itself, so repeated calls return the same string.
         */
        public String getLabelCategories() {
            if (labelCategories.endsWith(",")) {
                labelCategories = labelCategories.substring(0, labelCategories.length() - 1);
            }
            Logger2.debug("SelectedData", "getLabelCategories --> " + labelCategories);
            return labelCategories;
        }

        public String getLabelNames() {
            if (labelNames.endsWith(",")) {
                labelNames = labelNames.substring(0, labelNames.length() - 1);
            }
            Logger2.debug("SelectedData", "getLabelNames --> " + labelNames);
            return labelNames;
        }
    }
}
