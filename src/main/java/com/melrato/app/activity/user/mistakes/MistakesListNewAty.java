/*
 * Shows the current subject's wrong-question book: a knowledge-point selector, a paged list of
 * wrong questions, an edit mode for deleting several questions at once, and a used/total quota in
 * the title. Data moves through MistakesModel's LiveData streams. Each load-state emission
 * requests the tree and the quota. A tree result settles the knowledge point and requests page
 * pageIndex of its questions, and the list result then replaces or extends the rows. Changing the
 * point or the order, or a result on the selected-ids stream, resets pageIndex to 1 and calls
 * loadPage, so these reloads reach the list only after a fresh tree result. A scroll listener
 * fetches further pages, gated by loadingMore and noMoreData.
 */
package com.melrato.app.activity.user.mistakes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.questions.WrongQuestionListResponse;
import com.melrato.app.bean.questions.WrongTreeItem;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.widget.DisabledLinearLayoutManager;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.ZXSwipeMenuRecyclerView;
import com.melrato.app.widget.dialog.ZXProgressDialog;

import app.subject.SubjectRepository;
import core.helper.app.util.PopupUtils;
import app.util.DensityUtils;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新错题本主页（知识点树 + 列表）
 */
public class MistakesListNewAty extends BaseActivity implements View.OnClickListener {
    /**
     * Puts no extras in the intent; the screen restores its knowledge point from preferences
     * instead.
     */
    public static void start(Context activity){
        Intent intent = new Intent(activity, MistakesListNewAty.class);
        activity.startActivity(intent);
    }

    /**
     * Index 0 holds the subject name plus the book label, and index 1 holds the quota text; the
     * title is always the two joined.
     */
    private String[] titleStr = new String[2];
    private ImageView back;
    private View emptyView;
    private TextView title;
    private TextView edit;
    private TextView knowledgePoint;
    private TextView order;
    /**
     * Only 0 and 1 are used; refreshOrderText shows the reverse-order label for 0 and the
     * ascending label for 1.
     */
    private int orderBy = 0; //  倒序， 顺序 = 0, 1
    private ZXSwipeMenuRecyclerView recyclerView;
    private DisabledLinearLayoutManager layoutManager;
    private MistakeListAdapter adapter;
    private View bottomAction;
    private TextView selectAll;
    private MistakesModel model;
    private boolean autoSelectPoint = true; //  自动挑选有数据的知识点
    /**
     * Example: with 20 items loaded and position 18 the last visible, 20 <= 18 + 2 triggers the
     * next page; with position 17 it does not.
     */
    private int prefetchDistance = 2; //  提前拉取下一页的个数
    private boolean loadingMore = false;
    /**
     * One-based, and sent as-is to loadQuestionList; page 1 means the list is replaced rather than
     * appended.
     */
    private int pageIndex = 1;
    /**
     * Set when an appended page comes back empty, and cleared only by loadPage when pageIndex is
     * 1.
     */
    private boolean noMoreData = false; //  已经拉到底了
    private int itemCount;
    private int lastVisiblePosition;
    private ZXProgressDialog progressDialog;

    private String pointId, pointName;// 当前选中的知识点id
    private boolean pointSelected; //  是否找到了有错题的知识点
    private List<WrongTreeItem> treeItems; //  知识点树
    private KnowledgePointPopup pointPopup;
    /**
     * Both start at 0, so the title reads "(0/0)" until the first quota result arrives.
     */
    private int currentCount, totalCount;
    /**
     * Guards highlightPosition so a second call within its 500 ms window is ignored.
     */
    private boolean mHighlighting;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mistakes_new);
        initViews();
        model = ViewModelProviders.of(this).get(MistakesModel.class);
        // The key is the subject code plus a fixed suffix, the same key written when a point is
        // picked from the popup, so each subject remembers its own point; an empty default leaves
        // the choice to the first tree result.
        pointId = SpUtil.getString(activity, SubjectRepository.getCurrentSubject().getSubject() + "_mistakes_points_id", "");
        //  同步一次错题
        model.syncMistakes();

        // The first element of the result holds the tree; the rest of the pair is not read here.
        model.getTreeResult().observe(this, treeAndCount -> {
            treeItems = treeAndCount.first;
            //  初始没选中时默认选中一个
            if (treeItems != null && treeItems.size() != 0) {
                // Runs only on the first tree result when no pointId was restored from preferences.
                // It takes the first point with wrongNum above zero, or the first point if none has
                // any.
                if (autoSelectPoint && TextUtils.isEmpty(pointId)) {
                    for (int i = 0; i < treeItems.size(); i++)
                        if (treeItems.get(i).getWrongNum() > 0) {
                            pointId = treeItems.get(i).getId();
                            pointName = treeItems.get(i).getName();
                            pointSelected = true;
                            break;
                        }
                    // pointSelected stays false when no point has wrongNum above zero, so the
                    // first point is used even though it has no mistakes.
                    if (!pointSelected) {
                        pointId = treeItems.get(0).getId();
                        pointName = treeItems.get(0).getName();
                    }
                    autoSelectPoint = false;
                } else {
                    // For a restored or user-chosen id, only the display name is looked up; if the
                    // id is not in the tree, pointName keeps its previous value.
                    for (WrongTreeItem item : treeItems) {
                        if (pointId.equals(item.getId())) {
                            pointName = item.getName();
                            break;
                        }
                    }
                }
                // Reloading the tree always reloads the list as well, using whatever pageIndex and
                // orderBy are current at that moment.
                model.loadQuestionList(pointId, pageIndex, orderBy);
                knowledgePoint.setText(pointName);
            } else {
                //  没有树数据则显示空视图
                emptyView.setVisibility(View.VISIBLE);
            }
        });
        //  设置列表
        model.getQuestionList().observe(this, list -> {
            // Cleared on every list result, including empty ones, so the scroll listener can
            // request again.
            loadingMore = false;
            List<MistakeListAdapter.MistakeItem> dataList = new ArrayList<>();
            for (WrongQuestionListResponse.Item wrongItem : list) {
                MistakeListAdapter.MistakeItem item = new MistakeListAdapter.MistakeItem();
                item.questionId =wrongItem.getQuestion_id();
                item.question = wrongItem;
                dataList.add(item);
            }
            // Only the first page decides the empty view; later pages never show or hide it.
            if (pageIndex == 1) {
                adapter.setItems(dataList);
                if (dataList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else{
                adapter.addItems(dataList);
                // Example: page 3 comes back empty, so pageIndex returns to 2 and noMoreData
                // blocks further scroll requests until a page-1 reload.
                if (dataList.isEmpty()) { //  没拉到任何数据，标识到底了
                    pageIndex--;
                    noMoreData = true;
                }
            }
        });
        //  处理提交结果，通常是删除
        model.getSelectedIds().observe(this, selectedIds -> {
            // Leaves edit mode before reloading so that the bottom bar, select-all and point
            // selector return to their normal visibility.
            if (adapter.isEditMode()) toggleEditMode();
            recyclerView.scrollToPosition(0);
            pageIndex = 1;
            loadPage();
        });
        //  设置配额显示
        model.getQuotaCounts().observe(this, countArray -> {
            // The array is read as [current, total]; for 12 and 200 the title suffix becomes
            // "(12/200)".
            currentCount = countArray[0];
            totalCount = countArray[1];
            titleStr[1] = "(" + currentCount + "/" + totalCount + ")";
            title.setText(titleStr[0] + titleStr[1]);
        });
        // Any emitted state, not only a finished one, re-requests the tree and the quota.
        model.getLoadState().observe(this, state -> {
            model.loadTreeWithCounts();
            model.loadQuota();
            // State 1 is treated as busy; every other value hides the progress dialog.
            if (state == 1) progressDialog.show(); else progressDialog.dismiss();
        });
    }

    private void initViews() {
        progressDialog = new ZXProgressDialog(this);
        back = (ImageView) findViewById(R.id.iv_back);
        title = (TextView) findViewById(R.id.tv_title);
        edit = (TextView) findViewById(R.id.tv_edit);
        knowledgePoint = (TextView) findViewById(R.id.tv_knowledge_point);
        order = (TextView) findViewById(R.id.tv_order);
        emptyView = findViewById(R.id.empty_view);
        selectAll = findViewById(R.id.tv_select_all);
        bottomAction = findViewById(R.id.bottom_action);

        recyclerView = (ZXSwipeMenuRecyclerView) findViewById(R.id.recyclerView);

        //  去掉条目刷新时的透明度动画
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        // Kept in a field because highlightPosition turns its scrolling off and on.
        layoutManager = new DisabledLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The recycler view asks the adapter which row has its swipe menu open, and hands a
        // position back to be closed through highlightPosition.
        recyclerView.setSwipeMenuControl(new ZXSwipeMenuRecyclerView.SwipeMenuControl() {
            @Override public int getSwipeMenuPosition() {
                return adapter.findOpenPosition();
            }
            @Override public void onSwipeMenu(int position) {
                highlightPosition(position);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //  向上滑动时才分析
                if (dy <= 0) return;
                // Both values are cached in fields on every downward scroll and are read only
                // inside this listener.
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                //  全选操作时不计算触发加载更多
                if (adapter.isAllSelected()) return;
                if (!loadingMore && !noMoreData && (itemCount <= (lastVisiblePosition + prefetchDistance))) {
                    loadingMore = true;
                    // Pre-increment advances pageIndex and then sends it. The list
                    // observer reads pageIndex after the increment, so any response that arrives
                    // after a scroll-triggered request is appended rather than replacing the list.
                    model.loadQuestionList(pointId, ++pageIndex, orderBy);
                }
            }
        });
        adapter = new MistakeListAdapter();
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        edit.setOnClickListener(this);
        knowledgePoint.setOnClickListener(this);
        order.setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        selectAll.setOnClickListener(this);

        Subject subject = SubjectRepository.getCurrentSubject();
        // Built once here; only index 1 is rewritten later by the quota observer.
        titleStr[0] = subject.getSubject_name() + "错题本";
        titleStr[1] = "(" + currentCount + "/" + totalCount + ")";
        title.setText(titleStr[0] + titleStr[1]);
        refreshOrderText();

        adapter.setActionListener(new MistakeListAdapter.OnMistakeActionListener() {
            @Override
            public void onItemClick(int position, String questionId) {
                // Passes the current pointId with the question id to the detail screen.
                MistakesDetailNewAty.launch(activity, pointId, questionId);
            }

            @Override
            public void onItemDelete(int position, String questionId) {
                //  得让删除项恢复
                new MaterialDialog.Builder(activity).content("确定删除ID " + questionId + "题目吗？").positiveText("确定").negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        //  页面还原
                        highlightPosition(position);
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Deletes a single question through the same model call as the bulk delete
                        // in edit mode.
                        model.deleteQuestions(new String[] {questionId});
                    }
                }).show();
            }
        });
    }

    /**
     * 重新加载数据（配额与知识点树）
     */
    private void loadPage() {
        // Only a reset to page 1 clears the end-of-list flag; a reload of a later page keeps it.
        if (pageIndex == 1) noMoreData = false;
        // With no point chosen yet nothing is requested; once requested, the tree observer goes on
        // to load the question list.
        if (!TextUtils.isEmpty(pointId)) {
            model.loadQuota();
            model.loadTreeWithCounts();
        }
    }

    /**
     * 改变顺序按钮文字
     */
    private void refreshOrderText() {
        order.setText(orderBy == 0 ? "逆序排列" : "顺序排列");
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // The adapter's flag is the single source for every visibility toggle below, so it has to
        // flip first.
        adapter.setEditMode(!adapter.isEditMode());
        // Rebinds all rows so each row can show or hide its selection state.
        adapter.notifyDataSetChanged();
        bottomAction.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        selectAll.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        knowledgePoint.setVisibility(adapter.isEditMode() ? View.GONE : View.VISIBLE);
        edit.setText(adapter.isEditMode() ? "取消"  : "编辑");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                toggleEditMode();
                break;
            case R.id.tv_knowledge_point:
                // Before the first tree result the tap does nothing; each tap builds a new popup
                // from the latest tree.
                if (treeItems != null){
                    pointPopup = new KnowledgePointPopup(this);
                    pointPopup.setItems(treeItems);
                    pointPopup.setListener(new KnowledgePointPopup.OnKnowledgePointSelectedListener() {
                        @Override
                        public void onKnowledgePointSelected(String id, String name) {
                            pointId = id;
                            pointName = name;
                            knowledgePoint.setText(pointName);
                            pointPopup.dismiss();
                            // Stores the choice under the per-subject key read in onCreate, so
                            // reopening the screen restores it.
                            SpUtil.putString(activity, SubjectRepository.getCurrentSubject().getSubject()
                                    + "_mistakes_points_id", pointId);
                            pageIndex = 1;
                            loadPage();
                        }
                    });
                    pointPopup.setSelectedId(pointId);
                    // Drops the popup just below the tapped label, offset by 0.7 dp converted to
                    // pixels.
                    PopupUtils.showAsDropDown(pointPopup, v, 0, DensityUtils.dp2px(activity, 0.7f));
                }
                break;
            case R.id.tv_order:
                OrderByPopup orderPopup = new OrderByPopup(this);
                orderPopup.setSortOrder(orderBy);
                orderPopup.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ascending and descending buttons differ only in the orderBy value
                        // they set; both restart from page 1.
                        if(v.getId() == R.id.tv_order_asc){
                            orderPopup.dismiss();
                            orderBy = 1;
                            refreshOrderText();
                            pageIndex = 1;
                            loadPage();
                        }
                        if(v.getId() == R.id.tv_order_desc){
                            orderPopup.dismiss();
                            orderBy = 0;
                            refreshOrderText();
                            pageIndex = 1;
                            loadPage();

                        }
                    }
                });
                PopupUtils.showAsDropDown(orderPopup, v, 0, DensityUtils.dp2px(activity, 0.7f));
                break;
            case R.id.tv_delete:
                // Nothing happens when no row is selected; otherwise the chosen ids are confirmed
                // in a dialog and sent in one model call.
                final String[] ids = adapter.getSelectedIds();
                if (ids.length > 0) {
                    new MaterialDialog.Builder(activity).content("确定删除所选题目吗？").positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            model.deleteQuestions(ids);
                        }
                    }).show();
                }
                break;
            case R.id.tv_select_all:
                if (adapter.isEditMode()) {
                    // Acts as a toggle: if everything is already selected it clears the selection,
                    // otherwise it selects all.
                    if (adapter.isAllSelected()) adapter.deselectAll();
                    else adapter.selectAll();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 高亮指定位置
     *
     * @param position 需要高亮的位置
     */
    private void highlightPosition(int position) {
        // Negative positions, for example when the adapter reports no open row, are ignored.
        if (position < 0) return;
        if (mHighlighting) return;
        RecyclerView.ViewHolder viewHostHolder = recyclerView.findViewHolderForAdapterPosition(position);
        // A row that is not currently laid out has no view holder, so there is nothing to close.
        if (viewHostHolder == null) return;
        mHighlighting = true;
        MistakeListAdapter.ItemVH itemVH = (MistakeListAdapter.ItemVH) viewHostHolder;
        // Scrolling is locked while the swipe layout animates shut and unlocked by the delayed
        // task below, which also clears mHighlighting.
        layoutManager.setScrollEnabled(false);
        itemVH.swipeLayout.close(true);
        // 500毫秒后恢复滑动
        recyclerView.postDelayed(new Runnable() {
            @Override public void run() {
                layoutManager.setScrollEnabled(true);
                mHighlighting = false;
            }
        }, 500);
    }
}
