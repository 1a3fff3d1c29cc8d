/*
 * Lists the files already downloaded into the app's resource directories, newest first, and lets
 * the user open PDFs, or share or delete files either one at a time from a swipe menu or in bulk
 * through an edit mode. loadFiles scans the directories into the shared items list, which the
 * adapter, the view holders and the click handlers all read and change by position. Edit mode is a
 * flag flipped by toggleEditMode; it shows the bottom bar and the row checkboxes and turns off
 * swiping. Each item's selected and swipeOpen flags keep per-row state across rebinds, and every
 * change to items is followed by an adapter notification.
 */
package com.melrato.app.activity.more.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.ZxPdfViewerAty;
import com.melrato.app.util.StorageUtil;
import com.melrato.app.widget.DisabledLinearLayoutManager;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.ZXSwipeMenuRecyclerView;

import app.download.FileUtil;
import app.util.FileShareUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 已下载列表
 */
public class DataDownloadedAty extends BaseActivity implements View.OnClickListener {

    public TitleBar titleBar;

    public ZXSwipeMenuRecyclerView recyclerView;

    public LinearLayout bottomAction;

    public ImageView checkBox;

    public TextView selectAllText;

    public TextView deleteText;

    public TextView shareText;

    public DisabledLinearLayoutManager layoutManager;

    /**
     * Formats each row's modification time to the minute, using the default locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public FileListAdapter adapter;

    /**
     * True while the bottom action bar and the row checkboxes are shown; onBindViewHolder reads it
     * to turn swiping off.
     */
    public boolean editMode = false;

    /**
     * Tracks whether every item is selected. setSelectAll does not touch it, so each caller sets
     * it alongside.
     */
    public boolean allSelected = false;

    /**
     * Set for the 500 ms close animation in openSwipeItem so that a second close request during
     * that window is ignored.
     */
    public boolean itemOpened;

    /**
     * Rows in display order; adapter positions index straight into this list, so any change must
     * be followed by an adapter notification.
     */
    public List<DownloadedFile> items = new ArrayList<>();

    public StorageUtil storageUtil;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DataDownloadedAty.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_downloaded);

        // initViews must run first, because loadFiles notifies the adapter that initViews creates.
        initViews();

        loadFiles();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        recyclerView = findViewById(R.id.recyclerView);

        bottomAction = findViewById(R.id.bottom_action);
        // The bottom bar stays hidden until edit mode is entered.
        bottomAction.setVisibility(View.GONE);

        checkBox = findViewById(R.id.checkBox);
        selectAllText = findViewById(R.id.text1);
        deleteText = findViewById(R.id.tv_delete);
        shareText = findViewById(R.id.tv_share);

        titleBar.setRightText("编辑");
        titleBar.setTitle("已下载");
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onRightClick(View v) {
                toggleEditMode();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        checkBox.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        shareText.setOnClickListener(this);

        // Keeps a reference so openSwipeItem can switch scrolling off and on again.
        layoutManager = new DisabledLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new FileListAdapter();
        recyclerView.setAdapter(adapter);
        // The recycler view asks this control which row has its swipe menu open (the first item
        // with swipeOpen set, or -1) and passes that position back to openSwipeItem to close it.
        recyclerView.setSwipeMenuControl(new ZXSwipeMenuRecyclerView.SwipeMenuControl() {
            @Override
            public int getSwipeMenuPosition() {
                return adapter.findOpenItemPosition();
            }

            @Override
            public void onSwipeMenu(int position) {
                openSwipeItem(position);
            }
        });

        storageUtil = new StorageUtil(this);
    }

    /**
     * Closes, with animation, the swipe menu of the row at position. A negative position (the -1
     * from findOpenItemPosition) or a call while a close is still running is ignored, and a row
     * with no bound holder on screen is skipped. Scrolling stays off for 500 ms, then is turned
     * back on and the flag cleared.
     */
    private void openSwipeItem(int position) {
        if (position < 0 || itemOpened) {
            return;
        }
        FileViewHolder holder = (FileViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            itemOpened = true;
            // 动画期间禁止列表滚动
            layoutManager.setScrollEnabled(false);
            holder.swipeLayout.close(true);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.setScrollEnabled(true);
                    itemOpened = false;
                }
            }, 500);
        }
    }

    /**
     * Leaving edit mode clears every selection and resets the header checkbox. Entering it labels
     * the select-all text with the current count (five files give 全选(5)) and clears every
     * swipeOpen flag, so no row counts as open. The full rebind at the end shows or hides the row
     * checkboxes.
     */
    private void toggleEditMode() {
        if (editMode) {
            bottomAction.setVisibility(View.GONE);
            titleBar.setRightText("编辑");
            setSelectAll(false);
            editMode = false;
            allSelected = false;
        } else {
            bottomAction.setVisibility(View.VISIBLE);
            titleBar.setRightText("退出编辑");
            selectAllText.setText(String.format("全选(%d)", items.size()));
            editMode = true;
            for (DownloadedFile file : items) {
                file.swipeOpen = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes only each item's selected flag and the header icon; callers must also update
     * allSelected and notify the adapter.
     */
    private void setSelectAll(boolean selectAll) {
        if (selectAll) {
            for (DownloadedFile file : items) {
                file.selected = true;
            }
            checkBox.setImageResource(R.drawable.icon_edit_selected);
        } else {
            for (DownloadedFile file : items) {
                file.selected = false;
            }
            checkBox.setImageResource(R.drawable.icon_edit_unselected);
        }
    }

    /**
     * Rebuilds items from scratch and skips names ending in ".temp". A directory that does not
     * exist or cannot be listed gives null and adds nothing, but index still advances, so the
     * entry at position 1 of getResourceDirs is always the one marked external.
     */
    private void loadFiles() {
        items.clear();
        String[] resourceDirs = FileUtil.getResourceDirs(this);
        int index = 0;
        for (String dir : resourceDirs) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.getName().endsWith(".temp")) {
                        DownloadedFile item = new DownloadedFile();
                        item.file = file;
                        item.fileName = file.getName();
                        item.lastModified = file.lastModified();
                        item.fileSize = file.length();
                        // 第二个目录位于外置存储卡
                        if (index == 1) {
                            item.storageType = 1;
                        } else {
                            item.storageType = 0;
                        }
                        items.add(item);
                    }
                }
            }
            index++;
        }
        // Sorts newest first. Comparing boxed Longs avoids the overflow a subtraction could hit;
        // files modified at 2000 and 1000 sort as 2000, then 1000.
        Collections.sort(items, new Comparator<DownloadedFile>() {
            @Override
            public int compare(DownloadedFile o1, DownloadedFile o2) {
                return Long.valueOf(o2.lastModified).compareTo(o1.lastModified);
            }
        });

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The header checkbox and its label share one toggle; with an empty list the tap does
        // nothing.
        switch (v.getId()) {
            case R.id.checkBox:
            case R.id.text1:
                if (items.size() == 0) break;

                if (allSelected) {
                    setSelectAll(false);
                    allSelected = false;
                } else {
                    setSelectAll(true);
                    allSelected = true;
                }

                adapter.notifyDataSetChanged();
                break;
            // Does nothing unless at least one item is selected; otherwise the selected files are
            // collected in list order and sent for confirmation.
            case R.id.tv_delete: {
                if (items.size() == 0) {
                    break;
                }

                int count = 0;
                for (DownloadedFile file : items) {
                    if (file.selected) {
                        count++;
                    }
                }
                if (count == 0) {
                    break;
                }

                List<File> files = new ArrayList<>();
                for (DownloadedFile file : items) {
                    if (file.selected) {
                        files.add(file.file);
                    }
                }
                confirmDeleteFiles(files);
                break;
            }

            // Follows the same selection rule as delete and passes the chosen files to shareFiles.
            case R.id.tv_share: {
                if (items.size() == 0) {
                    break;
                }

                int count = 0;
                for (DownloadedFile file : items) {
                    if (file.selected) {
                        count++;
                    }
                }
                if (count == 0) {
                    break;
                }

                List<File> files = new ArrayList<>();
                for (DownloadedFile file : items) {
                    if (file.selected) {
                        files.add(file.file);
                    }
                }
                shareFiles(files);
                break;
            }
        }
    }

    /**
     * Deletes each chosen file, then leaves edit mode (the bottom bar that leads here is shown
     * only in edit mode) and calls loadFiles to rescan the disk, so the list shows whatever files
     * remain. The toast is shown in every case.
     */
    private void confirmDeleteFiles(final List<File> files) {
        new MaterialDialog.Builder(this)
                .content((CharSequence) String.format("点击确定将删除您已选择的%d份资料", files.size()))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        for (File file : files) {
                            file.delete();
                        }

                        toggleEditMode();
                        loadFiles();

                        App.getInstance().showToastIcon("资料已删除", 0);
                    }
                })
                .show();
    }

    /**
     * Names longer than 32 characters are cut to their first 30 plus "...", so a 40-character name
     * shows as 33 characters, while names of 31 or 32 characters show unchanged.
     */
    private void showDeleteFileDialog(final DownloadedFile model) {

        String fileName = model.fileName;
        if (fileName.length() > 32) {
            fileName = fileName.substring(0, 30) + "...";
        }

        new MaterialDialog.Builder(this)
                .content((CharSequence) String.format("点击确定按钮将永久删除资料“%s”", fileName))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The row is removed only when the delete succeeds. Its index is read
                        // before removal so notifyItemRemoved gets the old position.
                        if (model.file.delete()) {
                            int index = items.indexOf(model);
                            items.remove(model);
                            adapter.notifyItemRemoved(index);
                            App.getInstance().showToastIcon("资料已删除", 0);
                        } else {
                            App.getInstance().showToastIcon("删除失败", 0);
                        }
                    }
                })
                .show();
    }

    public void shareFiles(List<File> files) {
        FileShareUtil.shareFiles(this, files);
    }

    /**
     * Binds rows straight from the activity's items and editMode, so it needs a rebind whenever
     * either one changes.
     */
    public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {

        /**
         * Returns the index of the first item whose swipe menu is marked open, or -1 when none is.
         */
        public int findOpenItemPosition() {
            int index = 0;
            for (DownloadedFile file : items) {
                if (file.swipeOpen) {
                    return index;
                }
                index++;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_data_downloaded, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            DownloadedFile model = items.get(position);
            holder.titleText.setText(model.fileName);
            holder.dateText.setText(dateFormat.format(new Date(model.lastModified)));
            holder.sizeText.setText(storageUtil.formatSize(model.fileSize));
            holder.storageText.setText(model.storageType == 0 ? "手机储存" : "外置存储卡");

            // Holders are reused across modes, so each bind sets both branches explicitly. In edit
            // mode the checkbox shows the selection and swiping is off; otherwise the checkbox is
            // hidden and swiping is on again.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.swipeLayout.setSwipeEnabled(false);

                if (model.selected) {
                    holder.checkBox.setImageResource(R.drawable.icon_edit_selected);
                } else {
                    holder.checkBox.setImageResource(R.drawable.icon_edit_unselected);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.swipeLayout.setSwipeEnabled(true);
            }
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView checkBox;

        public TextView titleText;

        public TextView dateText;

        public TextView sizeText;

        public TextView storageText;

        public View contentView;

        public SwipeLayout swipeLayout;

        public View shareView;

        public View deleteView;

        public View selectView;

        // 记录每一项侧滑菜单的展开状态
        public SwipeLayout.SwipeListener swipeListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // The position is read when the event fires; NO_POSITION means the holder has no
                // current adapter position, so no flag is written.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                items.get(position).swipeOpen = true;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                int position = FileViewHolder.this.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                items.get(position).swipeOpen = false;
            }
        };

        public FileViewHolder(@NonNull View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
            titleText = view.findViewById(R.id.tv_title);
            dateText = view.findViewById(R.id.tv_date);
            sizeText = view.findViewById(R.id.tv_size);
            storageText = view.findViewById(R.id.tv_storage);
            contentView = view.findViewById(R.id.content);
            swipeLayout = view.findViewById(R.id.swipelayout);
            deleteView = view.findViewById(R.id.swipe_item_delete);
            shareView = view.findViewById(R.id.swipe_item_share);
            selectView = view.findViewById(R.id.text1);
            // A tap on an open row closes its menu. The listener is added once per holder and
            // follows whatever position the holder is bound to.
            swipeLayout.setClickToClose(true);
            contentView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            shareView.setOnClickListener(this);

            swipeLayout.addSwipeListener(swipeListener);
        }

        @Override
        public void onClick(View v) {
            // Resolving the position at click time keeps it correct after earlier rows have been
            // removed.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            DownloadedFile model = items.get(position);
            switch (v.getId()) {
                case R.id.content:
                    if (editMode) {
                        model.selected = !model.selected;
                        // Only this row is rebound. The header icon and allSelected are then
                        // worked out again, so unticking a single row clears select-all.
                        adapter.notifyItemChanged(position, 0);
                        allSelected = checkAllSelected();
                        DataDownloadedAty.this.checkBox.setImageResource(allSelected ? R.drawable.icon_edit_selected : R.drawable.icon_edit_unselected);
                    } else if(model.file.getAbsolutePath().endsWith(".pdf") || model.file.getAbsolutePath().endsWith(".PDF")){
                        ZxPdfViewerAty.start(DataDownloadedAty.this, model.fileName, model.file.getAbsolutePath());
                    } else {
                        new MaterialDialog.Builder(v.getContext())
                                .content((CharSequence) "仅支持查看PDF文档，其它格式文档可以左滑卡片，分享至第三方应用查看")
                                .positiveText("好的")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    break;

                case R.id.swipe_item_share:
                    List<File> files = new ArrayList<>();
                    files.add(model.file);
                    shareFiles(files);
                    // After sharing, the row's swipe menu is closed through the same guarded path.
                    openSwipeItem(position);
                    break;

                case R.id.swipe_item_delete:
                    showDeleteFileDialog(model);
                    break;
            }
        }

        /**
         * Returns true for an empty list, since no item there is unselected.
         */
        private boolean checkAllSelected() {
            for (DownloadedFile file : items) {
                if (file.selected == false) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Holds one row's file data as read during the last scan, together with its UI flags. Size and
     * date stay as they were until loadFiles runs again.
     */
    public static class DownloadedFile {
        public File file;
        public String fileName;
        public long lastModified;
        public long fileSize;
        // 0：手机储存，1：外置存储卡
        public int storageType;
        public boolean selected;
        public boolean swipeOpen;
    }
}
