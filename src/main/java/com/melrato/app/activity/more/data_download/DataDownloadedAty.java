/*
 * Lists the files found in the app's download directories and lets the user open PDFs, delete or
 * share a single file from a swipe menu, or switch to an edit mode to select several files and
 * delete or share them together. onCreate builds the views and adapter, then loadFiles reads the
 * directories into mList, sorts it newest first and refreshes the list. The activity, the adapter
 * and each row holder all read and write the same DownloadItem objects, whose selected and swiped
 * flags carry selection and open-swipe state between them. isEditMode decides whether rows show
 * checkboxes or allow swiping. While a swipe menu is closing, isSwipeClosing and a disabled layout
 * manager block scrolling for 500 ms.
 */
package com.melrato.app.activity.more.data_download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.ZxPdfViewerAty;
import app.download.FileUtil;
import app.util.FileShareUtil;
import com.melrato.app.util.StorageUtil;
import com.melrato.app.widget.DisabledLinearLayoutManager;
import com.melrato.app.widget.SwipeItemAnimator;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.ZXSwipeMenuRecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 已下载
 */
public class DataDownloadedAty extends BaseActivity implements View.OnClickListener {
    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DataDownloadedAty.class);
        context.startActivity(intent);
    }

    /**
     * Row timestamps are shown to the minute; the field is only used from bindItem.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private ZXSwipeMenuRecyclerView recyclerView;
    private DisabledLinearLayoutManager layoutManager;
    private TitleBar titleBar;
    private DownloadAdapter adapter;
    /**
     * Turns the byte counts in DownloadItem.size into the size text on each row.
     */
    private StorageUtil sizeFormatter;

    private ImageView checkBoxImage;
    private TextView selectAllText;
    private TextView deleteText;
    private TextView shareText;
    private LinearLayout bottomActionBar;

    /**
     * When true, rows show checkboxes and cannot be swiped, and the bottom action bar is visible.
     */
    private boolean isEditMode = false;
    /**
     * Tracks whether every row is selected; the select-all toggle sets it, and row clicks
     * recompute it with isAllItemsSelected.
     */
    private boolean isAllSelected = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_downloaded);
        initView();

        // This must run after initView, because loadFiles calls notifyDataSetChanged on the
        // adapter that initView creates.
        loadFiles();
    }

    private void initView() {
        titleBar = findViewById(R.id.titleBar);
        recyclerView = findViewById(R.id.recyclerView);
        bottomActionBar = findViewById(R.id.bottom_action);
        // The bar holds select-all, delete and share, and appears only in edit mode.
        bottomActionBar.setVisibility(View.GONE);

        checkBoxImage = findViewById(R.id.checkBox);
        selectAllText = findViewById(R.id.text1);
        deleteText = findViewById(R.id.tv_delete);
        shareText = findViewById(R.id.tv_share);

        titleBar.setRightText("编辑");
        titleBar.setTitle("已下载");
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                //进入/退出 编辑模式
                toggleEditMode();
            }
        });

        // The checkbox image and the select-all text go to the same branch in onClick, so tapping
        // either one toggles the selection.
        checkBoxImage.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        shareText.setOnClickListener(this);


        // This layout manager lets closeSwipeAt turn scrolling off while a row closes.
        layoutManager = new DisabledLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SwipeItemAnimator());
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);

        //SwipeMenuControl
        recyclerView.setSwipeMenuControl(new ZXSwipeMenuRecyclerView.SwipeMenuControl() {
            // The recycler view asks for the open row here; getOpenItemPosition returns -1 when no
            // row is swiped open.
            @Override
            public int getSwipeMenuPosition() {
                return adapter.getOpenItemPosition();
            }

            @Override
            public void onSwipeMenu(int position) {
                // Closes the row the recycler view reports as open, through the same guarded path
                // used after sharing.
                closeSwipeAt(position);
            }
        });

        sizeFormatter = new StorageUtil(this);
    }

    /**
     * True during the 500 ms window after a close starts; further close requests are ignored until
     * it clears.
     */
    private boolean isSwipeClosing;

    private void closeSwipeAt(int position) {
        // A position of -1, as getOpenItemPosition gives when nothing is open, is ignored here.
        if (position < 0 || isSwipeClosing) {
            return;
        }
        // Returns null when the row is off screen; then nothing is closed and the item's swiped
        // flag stays set.
        DownloadViewHolder holder = (DownloadViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            //布局属性动画及滑动关闭时，不允许再次滑动RecyclerView
            isSwipeClosing = true;
            layoutManager.setScrollEnabled(false);
            holder.swipeLayout.close(true);

            // Scrolling comes back and the guard clears 500 ms after the animated close starts.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.setScrollEnabled(true);
                    isSwipeClosing = false;
                }
            }, 500);
        }
    }

    /**
     * The only data for the list: adapter positions index it directly, and loadFiles, deletion and
     * the swipe listener all change it.
     */
    private List<DownloadItem> mList = new ArrayList<>();

    private void loadFiles() {
        mList.clear();
        // The directory at index 1 is labelled external and every other index internal; with three
        // directories, indexes 0 and 2 would both show as phone storage.
        String[] paths = FileUtil.getResourceDirs(this);

        for (int storage = 0; storage < paths.length; storage++) {
            File dir = new File(paths[storage]);
            // listFiles gives null when the path is missing, is not a directory or cannot be read,
            // so that directory adds nothing.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Every entry except names ending in ".temp" becomes an item, and
                    // subdirectories are included as well.
                    if (!file.getName().endsWith(".temp")) {
                        DownloadItem item = new DownloadItem();
                        item.file = file;
                        item.title = file.getName();
                        item.date = file.lastModified();
                        item.size = file.length();
                        if (storage == 1) {
                            item.storage = DownloadItem.STORAGE_EXTERNAL;
                        } else {
                            item.storage = DownloadItem.STORAGE_INTERNAL;
                        }
                        mList.add(item);
                    }
                }
            }
        }

        //最新
        Collections.sort(this.mList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDate((DownloadItem)o1, (DownloadItem)o2);
            }

            public int compareByDate(DownloadItem i1, DownloadItem i2) {
                // The comparison is reversed (i2 against i1), so a file modified at 2000 ms comes
                // before one at 1000 ms. Collections.sort is stable, so equal times keep the order
                // they were listed in.
                return Long.valueOf(i2.date).compareTo(i1.date);
            }
        });

        // The whole list is rebound because the contents may have changed completely.
        adapter.notifyDataSetChanged();
    }

    //进入/退出 编辑模式
    private void toggleEditMode() {
        if (isEditMode) {
            //退出编辑模式
            bottomActionBar.setVisibility(View.GONE);
            titleBar.setRightText("编辑");
            // Leaving edit mode clears every selection, so the next time edit mode is entered it
            // starts with nothing selected.
            setAllSelected(false);
            isEditMode = false;
            isAllSelected = false;
        } else {
            //进入编辑模式
            bottomActionBar.setVisibility(View.VISIBLE);
            titleBar.setRightText("退出编辑");
            // The count in the label is taken from mList when edit mode is entered.
            selectAllText.setText(String.format("全选(%d)", mList.size()));
            isEditMode = true;

            // Edit mode disables swiping in bindItem, so the open row is closed and open flags
            // are cleared here, and getOpenItemPosition then returns -1.
            int openPos = adapter.getOpenItemPosition();
            if (openPos >= 0) {
                DownloadViewHolder openHolder = (DownloadViewHolder)recyclerView.findViewHolderForAdapterPosition(openPos);
                if (openHolder != null) {
                    openHolder.swipeLayout.close(false);
                }
            }
            for (DownloadItem item : mList) {
                item.swiped = false;
            }
        }
        // Rebinds every row so bindItem shows or hides the checkboxes and turns swiping on or off
        // to match the new mode.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets every item's flag and the bottom checkbox icon but does not refresh the list; callers
     * call notifyDataSetChanged themselves.
     */
    private void setAllSelected(boolean isSelected) {
        if (isSelected) {
            for (DownloadItem item : mList) {
                item.selected = true;
            }
            checkBoxImage.setImageResource(R.drawable.icon_pitch_on);
        } else {
            for (DownloadItem item : mList) {
                item.selected = false;
            }
            checkBoxImage.setImageResource(R.drawable.icon_check_normal);
        }
    }

    private void confirmDeleteItem(final DownloadItem item) {
        String name = "";
        // Titles longer than 32 characters keep their first 30 characters plus "...", so a
        // 40-character name shows as 33 characters. A title of exactly 32 characters is shown
        // whole.
        if (item.title.length() > 32) {
            name = item.title.substring(0, 30) + "...";
        } else {
            name = item.title;
        }
        new MaterialDialog.Builder(this)
                .content(String.format("点击确定按钮将永久删除资料“%s”", name))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The row is removed only if the file was really deleted. Its index is
                        // read before removal so notifyItemRemoved animates the right row.
                        if (item.file.delete()) {
                            int pos = mList.indexOf(item);
                            mList.remove(item);
                            adapter.notifyItemRemoved(pos);
                            App.getInstance().showToast("资料已删除", 0);
                        } else {
                            App.getInstance().showToast("删除失败", 0);
                        }
                    }
                }).show();
    }

    /**
     * Confirms and then deletes the selected files in a batch, without checking each result;
     * reloading afterwards makes the list match what is left on disk.
     */
    private void confirmDeleteFiles(final List<File> files) {
        new MaterialDialog.Builder(this)
                .content(String.format("点击确定将删除您已选择的%d份资料", files.size()))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        for (File file : files) {
                            file.delete();
                        }
                        // This leaves edit mode, which is the only time the delete button is
                        // visible. loadFiles then rebuilds the list from disk, and the toast
                        // appears even if some deletes failed.
                        toggleEditMode();
                        loadFiles();
                        App.getInstance().showToast("资料已删除", 0);
                    }
                }).show();
    }

    /**
     * Used by both the bottom share button and the per-row swipe share; the list may hold one file
     * or many.
     */
    public void shareFiles(List<File> files) {
        FileShareUtil.shareFiles(this, files);
    }

    @Override
    public void onClick(View v) {
        // Handles the bottom bar: select-all, batch delete and batch share.
        switch (v.getId()) {
            case R.id.text1:
            case R.id.checkBox:
                // With an empty list, select-all does nothing and isAllSelected stays unchanged.
                if (mList.size() != 0) {
                    if (isAllSelected) {
                        setAllSelected(false);
                        isAllSelected = false;
                    } else {
                        setAllSelected(true);
                        isAllSelected = true;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.tv_delete:
                if (mList.size() != 0) {
                    // Selected files are gathered in list order; if nothing is selected, no dialog
                    // appears.
                    int selectCount = 0;
                    for (DownloadItem item : mList) {
                        if (item.selected) selectCount++;
                    }
                    if (selectCount != 0) {
                        List<File> files = new ArrayList<>();
                        for (DownloadItem item : mList) {
                            if (item.selected) {
                                files.add(item.file);
                            }
                        }
                        confirmDeleteFiles(files);
                    }
                }
                break;

            case R.id.tv_share:
                if (mList.size() != 0) {
                    // Same selection rule as delete: with nothing selected, the share sheet is not
                    // opened.
                    int selectCount = 0;
                    for (DownloadItem item : mList) {
                        if (item.selected) selectCount++;
                    }
                    if (selectCount != 0) {
                        List<File> files = new ArrayList<>();
                        for (DownloadItem item : mList) {
                            if (item.selected) {
                                files.add(item.file);
                            }
                        }
                        shareFiles(files);
                    }
                }
                break;

            default:break;
        }
    }

    /**
     * Binds mList rows to list_item_data_downloaded views; the item count follows mList directly.
     */
    private class DownloadAdapter extends RecyclerView.Adapter {
        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_data_downloaded, parent, false);
            return new DownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DownloadViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        //获取第一个打开的item的位置
        public int getOpenItemPosition() {
            // Scans the swiped flags in order and returns the index of the first one set; flags
            // false, true, true give 1, and no set flag gives -1.
            int i = 0;
            for (DownloadItem item : mList) {
                if (item.swiped) return i;
                i++;
            }
            return -1;
        }

        /**
         * Fills the row's text from the item and sets up the checkbox and swiping for the current
         * mode.
         */
        public void bindItem(DownloadViewHolder holder, int position) {
            DownloadItem item = mList.get(position);

            holder.titleText.setText(item.title);
            holder.dateText.setText(dateFormat.format(new Date(item.date)));
            holder.sizeText.setText(sizeFormatter.formatSize(item.size));

            // Any storage value other than STORAGE_INTERNAL is shown as the external card.
            if (item.storage == DownloadItem.STORAGE_INTERNAL) {
                holder.storageText.setText("手机储存");
            } else {
                holder.storageText.setText("外置存储卡");
            }

            if (isEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Swiping is turned off in edit mode so a row tap only toggles its selection.
                holder.swipeLayout.setSwipeEnabled(false);
                if (item.selected) {
                    holder.checkBox.setImageResource(R.drawable.icon_pitch_on);
                } else {
                    holder.checkBox.setImageResource(R.drawable.icon_check_normal);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.swipeLayout.setSwipeEnabled(true);
            }
        }
    }

    /**
     * Owns one row's views and handles its taps and swipe open/close events, always reading the
     * item again from mList by the current adapter position.
     */
    private class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView checkBox;
        TextView titleText;
        TextView dateText;
        TextView sizeText;
        TextView storageText;
        View contentView;
        SwipeLayout swipeLayout;
        View deleteButton;
        View shareButton;
        View selectView;

        public DownloadViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            titleText = itemView.findViewById(R.id.tv_title);
            dateText = itemView.findViewById(R.id.tv_date);
            sizeText = itemView.findViewById(R.id.tv_size);
            storageText = itemView.findViewById(R.id.tv_storage);
            contentView = itemView.findViewById(R.id.content);
            swipeLayout = itemView.findViewById(R.id.swipelayout);
            deleteButton = itemView.findViewById(R.id.swipe_item_delete);

            shareButton = itemView.findViewById(R.id.swipe_item_share);
            selectView = itemView.findViewById(R.id.text1);

            // Tapping the row surface while it is open closes the swipe menu.
            swipeLayout.setClickToClose(true);

            contentView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            swipeLayout.addSwipeListener(swipeListener);
        }

        /**
         * Returns true for an empty list, because no item is found unselected.
         */
        private boolean isAllItemsSelected() {
            for (DownloadItem item : mList) {
                if (!item.selected) return false;
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer bound to a row, so the click is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            DownloadItem item = mList.get(position);

            switch (v.getId()) {
                case R.id.content:
                    //非编辑模式 资料查看
                    if (!isEditMode) {
                        //查看
                        if (item.file.getAbsolutePath().endsWith(".pdf") ||
                                item.file.getAbsolutePath().endsWith(".PDF")) {
                            // Only names ending in ".pdf" or ".PDF" open the viewer; a mixed-case
                            // ending such as ".Pdf" gets the info dialog.
                            ZxPdfViewerAty.start(DataDownloadedAty.this, item.title, item.file.getAbsolutePath());
                        } else {
                            new MaterialDialog.Builder(v.getContext())
                                    .content("仅支持查看PDF文档，其它格式文档可以左滑卡片，分享至第三方应用查看")
                                    .positiveText("好的")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                        // This break only happens outside edit mode; in edit mode the code goes on
                        // to toggle the selection.
                        break;
                    }

                    //勾选、取消某一项
                    item.selected = !item.selected;

                    // Rebinds just this row so its checkbox icon shows the new state.
                    adapter.notifyItemChanged(position, 0);

                    // Recomputed after each toggle so the bottom select-all icon turns on when the
                    // last unselected row is checked, and off again when any row is unchecked.
                    isAllSelected = isAllItemsSelected();
                    checkBoxImage.setImageResource(isAllSelected ? R.drawable.icon_pitch_on : R.drawable.icon_check_normal);
                    break;

                case R.id.swipe_item_delete:
                    confirmDeleteItem(item);
                    break;

                case R.id.swipe_item_share:
                    List<File> files = new ArrayList<>();
                    files.add(item.file);
                    shareFiles(files);
                    // Closes the swipe menu after sharing, through the guarded closeSwipeAt.
                    closeSwipeAt(position);
                    break;

                default:break;
            }
        }

        /**
         * Stores each row's open or closed state in its item's swiped flag, which
         * getOpenItemPosition reads. A position of -1 means the holder is no longer bound, so no
         * flag is set.
         */
        private SimpleSwipeListener swipeListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                int pos = getAdapterPosition();
                if (pos != -1) {
                    mList.get(pos).swiped = true;
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                int pos = getAdapterPosition();
                if (pos != -1) {
                    mList.get(pos).swiped = false;
                }
            }
        };
    }

    /**
     * Holds one listed file, its display data read at load time, and the selection and swipe flags
     * shared by the activity and the row holders.
     */
    private static class DownloadItem {
        static final int STORAGE_INTERNAL = 0;
        /**
         * loadFiles gives this value only to files from the second resource directory.
         */
        static final int STORAGE_EXTERNAL = 1;

        public File file;

        public String title;
        /**
         * Byte length from File.length, read once in loadFiles.
         */
        public long size;
        /**
         * Last-modified time in milliseconds; used both for sorting and for the date column.
         */
        public long date;
        public int storage;
        public boolean selected;
        public boolean swiped;
    }
}
