/*
 * Draws the child rows of an offline-video list, meaning the OfflineVideoAdapter.TYPE_CHILD items,
 * and forwards their clicks. Both convert overloads go through bindItem. bindItem clears selection
 * outside edit mode and hands the ChildItem to ItemGroupChildVH.bind. bind lays out the title,
 * deadline, storage and check mark, and computes a percentage. It then sets a state from the
 * stored record and overrides it from TaskManager and AliyunDownloader queues, checked in
 * sequence, so the last match wins. Row, check and download taps go to the three listeners given
 * to the constructor.
 */
package com.melrato.app.adapter.offline;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.bean.video.DownloadVideoBean;
import com.melrato.app.util.StorageUtil;

import app.download.DownloadListener;
import app.download.TaskManager;
import app.util.DensityUtils;
import app.shared.core.util.video.aliyun.download.AliyunDownloader;
import app.shared.core.util.video.aliyun.download.DownloadTask;
import app.shared.core.util.video.aliyun.download.DownloadTask.TaskState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.jetbrains.annotations.NotNull;

public class ChildItemProvider extends BaseItemProvider<DownloadVideoBean> {
    /**
     * Read on every bind. Changing it through setEditMode affects only rows bound afterwards, so
     * the caller has to trigger a refresh.
     */
    public boolean editMode;
    public OnItemClickListener itemClickListener;
    public OnCheckClickListener checkClickListener;
    public OnDownloadClickListener downloadClickListener;

    public ChildItemProvider(boolean isEditMode, OnItemClickListener itemClickListener, OnCheckClickListener checkListener, OnDownloadClickListener onDownloadClickListener) {
        // Registering these ids sends their taps to onChildClick; taps elsewhere in the row reach
        // onClick.
        addChildClickViewIds(R.id.iv_child_check, R.id.iv_download);
        this.editMode = isEditMode;
        this.itemClickListener = itemClickListener;
        this.checkClickListener = checkListener;
        this.downloadClickListener = onDownloadClickListener;
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, DownloadVideoBean data, int position) {
        // A whole-row tap is forwarded the same way whether or not edit mode is on.
        this.itemClickListener.onItemClick(data, position);
    }

    @NotNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NotNull final ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(
                R.layout.list_item_offline_videos_group_item_liveback, parent, false);
        return new ItemGroupChildVH(itemView);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, DownloadVideoBean data) {
        bindItem((ItemGroupChildVH) helper, data);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, DownloadVideoBean data, @NotNull List<?> payloads) {
        // Payload updates still rebind the whole row, so a partial refresh redraws every view.
        super.convert(helper, data, payloads);
        bindItem((ItemGroupChildVH) helper, data);
    }

    private void bindItem(@NotNull ItemGroupChildVH helper, DownloadVideoBean item) {
        // Only TYPE_CHILD items are drawn. Any other type, or a null group child, leaves the
        // recycled holder showing whatever it last displayed.
        switch (item.getType()) {
            case OfflineVideoAdapter.TYPE_CHILD:
                OfflineVideoAdapter.ChildItem groupChild = item.getGroupChild();
                if (groupChild == null) {
                    return;
                }
                // Leaving edit mode clears the checked flag on the model itself, so no selection
                // carries into the next edit session.
                if (!editMode) {
                    groupChild.checked = false;
                }
                helper.bind(groupChild, editMode);
                break;
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void onChildClick(@NotNull BaseViewHolder helper, @NotNull View view, DownloadVideoBean data, int position) {
        switch (view.getId()) {
            case R.id.iv_child_check:
                checkClickListener.onCheckClick(data, position);
                break;
            case R.id.iv_download:
                downloadClickListener.onDownloadClick(helper, data, position);
                break;
        }
    }

    @Override
    public int getItemViewType() {
        return OfflineVideoAdapter.TYPE_CHILD;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_offline_videos_group_item_liveback;
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(BaseViewHolder helper, DownloadVideoBean item, int position);
    }

    public interface OnCheckClickListener {
        void onCheckClick(DownloadVideoBean video, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(DownloadVideoBean video, int position);
    }

    public class ItemGroupChildVH extends BaseViewHolder {
        /**
         * One formatter per holder, using the device's default locale and time zone.
         */
        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        public ImageView checkView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView deadlineView;
        public TextView stateView;
        public TextView storageView;
        public ImageView actionView;
        public MaterialProgressBar progressBar;

        public StorageUtil storageUtil;

        public ItemGroupChildVH(View itemView) {
            super(itemView);
            checkView = (ImageView) itemView.findViewById(R.id.iv_child_check);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_title2);
            deadlineView = (TextView) itemView.findViewById(R.id.tv_time_limit);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
            storageView = (TextView) itemView.findViewById(R.id.tv_storage);
            actionView = (ImageView) itemView.findViewById(R.id.iv_download);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.progressBar);

            // Both views start hidden; bind and the show methods decide their visibility per item.
            checkView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // A maximum of 100 makes the computed progress a percentage.
            progressBar.setMax(100);
            storageUtil = new StorageUtil(itemView.getContext());
        }

        /**
         * Rounds all four corners by 4dp, converted to pixels through DensityUtils.
         */
        private void applyRoundedBackground() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#ffffff"));
            int radius = DensityUtils.dp2px(itemView.getContext(), 4);
            drawable.setCornerRadius(radius);
            itemView.setBackground(drawable);
        }

        private void applyPlainBackground() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#ffffff"));
            drawable.setCornerRadius(0);
            itemView.setBackground(drawable);
        }

        /**
         * GradientDrawable corner radii come in x,y pairs ordered top-left, top-right,
         * bottom-right, bottom-left. The first four values here round only the two top corners.
         */
        private void applyTopRoundedBackground() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#ffffff"));
            int radius = DensityUtils.dp2px(itemView.getContext(), 4);
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            itemView.setBackground(drawable);
        }

        /**
         * The last four values round only the bottom-right and bottom-left corners.
         */
        private void applyBottomRoundedBackground() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#ffffff"));
            int radius = DensityUtils.dp2px(itemView.getContext(), 4);
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
            itemView.setBackground(drawable);
        }

        public void bind(OfflineVideoAdapter.ChildItem item, boolean inEditMode) {
            // "study" videos always use the subtitle line. Other videos switch to the title plus
            // deadline only when a deadline is set.
            if ("study".equals(item.video.getType())) {
                subtitleView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                deadlineView.setVisibility(View.GONE);
            } else {
                if (item.video.getDeadline_at() > 0) {
                    subtitleView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    deadlineView.setVisibility(View.VISIBLE);
                    // The deadline is stored in seconds and multiplied by 1000 because Date takes
                    // milliseconds.
                    deadlineView.setText("观看有效期至 " + dateFormat.format(new Date(item.video.getDeadline_at() * 1000L)));
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                    deadlineView.setVisibility(View.GONE);
                }
            }
            // Both text views get the same name because only one of them is visible at a time.
            subtitleView.setText(item.name);
            titleView.setText(item.name);
            // Storage 0 is labelled as phone storage; any other value is labelled as SD card.
            storageView.setText(item.video.getStorage() == 0 ? "手机存储" : "SD卡");
            if (inEditMode) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setImageResource(item.checked ? R.drawable.icon_pitch_on : R.drawable.icon_check_normal);
            } else {
                checkView.setVisibility(View.GONE);
            }

            long totalSize = item.video.getTotal_size();
            long downloadedSize = item.video.getDownloaded_size();
            // Float division, so downloading 30 MB of 120 MB gives 0.25 × 100 = 25. A zero total
            // does not throw: 0/0 is NaN, which casts to 0.
            int progress = (int) ((float) downloadedSize / totalSize * progressBar.getMax());
            progressBar.setIndeterminate(false);

            // The base state comes from the stored record only. Each later check may override it,
            // so the last matching check decides what is shown.
            if (item.video.isFinished()) { // 已下载完成
                showFinished(totalSize);
            } else if (item.video.getIs_error() == 1) { // 下载失败
                showFailed(progress);
            } else { // 其他情况显示已暂停
                showPaused(progress);
            }

            // 判断是否有下载任务
            app.download.DownloadTask task = TaskManager.getInstance().getTask(item.video.getTask_id());
            // A live TaskManager task overrides the base state only for downloading, connecting or
            // waiting; any other status keeps it.
            if (task != null) {
                switch (task.getStatus()) {
                    case DownloadListener.STATE_DOWNLOADING:
                        showDownloading(progress, downloadedSize, totalSize);
                        break;
                    case DownloadListener.STATE_CONNECTING:
                        showConnecting();
                        break;
                    case DownloadListener.STATE_WAITING:
                        showWaiting();
                        break;
                }
            }

            // 判断是否有Aliyun下载任务
            ConcurrentLinkedQueue<DownloadTask> downloadTaskQueue = AliyunDownloader.getInstance(App.getInstance()).getRunningQueue();
            if (downloadTaskQueue != null && !TextUtils.isEmpty(item.video.getVid())) {
                for (DownloadTask downloadTask : downloadTaskQueue) {
                    if (downloadTask.getVid().equals(item.video.getVid()) && downloadTask.getState() == TaskState.Start) {
                        showDownloading(progress, downloadedSize, totalSize);
                    }
                }
            }

            // 判断是否有阿里云等待中和已停止的任务
            ConcurrentLinkedQueue<DownloadTask> downloadStopTaskQueue = AliyunDownloader.getInstance(ChildItemProvider.this.getContext()).getStopQueue();
            ConcurrentLinkedQueue<DownloadTask> downloadWaitTaskQueue = AliyunDownloader.getInstance(ChildItemProvider.this.getContext()).getWaitingQueue();
            // The waiting queue is checked before the stop queue, so a vid found stopped in the
            // stop queue ends as paused even after earlier matches.
            if (downloadWaitTaskQueue.size() > 0) {
                for (DownloadTask downloadTask : downloadWaitTaskQueue) {
                    if (downloadTask.getVid().equals(item.video.getVid()) && downloadTask.getState() == TaskState.Wait) {
                        showWaiting();
                    }
                }
            }

            if (downloadStopTaskQueue.size() > 0) {
                for (DownloadTask downloadTask : downloadStopTaskQueue) {
                    if (downloadTask.getVid().equals(item.video.getVid()) && downloadTask.getState() == TaskState.Stop) {
                        showPaused(progress);
                    }
                }
            }

            // The background follows the row's place in its group. A lone row is rounded all
            // round, the first row only on top, the last only at the bottom, and the middle rows
            // are square.
            if (item.first && item.last) {
                applyRoundedBackground();
            } else if (item.first) {
                applyTopRoundedBackground();
            } else if (item.last) {
                applyBottomRoundedBackground();
            } else {
                applyPlainBackground();
            }

        }

        // 等待下载
        public void showWaiting() {
            stateView.setText("等待中");
            stateView.setTextColor(Color.parseColor("#FFAE54"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            actionView.setVisibility(View.VISIBLE);
            actionView.setImageResource(R.drawable.icon_video_download_pause);
        }

        // 下载已暂停
        public void showPaused(int progress) {
            stateView.setText("已暂停");
            stateView.setTextColor(Color.parseColor("#FFAE54"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            actionView.setVisibility(View.VISIBLE);
            actionView.setImageResource(R.drawable.icon_video_download);
        }

        /**
         * Keeps the partial progress visible and swaps in the retry icon.
         */
        public void showFailed(int progress) {
            stateView.setText("下载失败");
            stateView.setTextColor(Color.parseColor("#FF6969"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            actionView.setVisibility(View.VISIBLE);
            actionView.setImageResource(R.drawable.icon_video_download_retry);
        }

        /**
         * The action icon is made INVISIBLE rather than GONE, so it still holds its space in the
         * layout.
         */
        public void showConnecting() {
            stateView.setText("连接中");
            stateView.setTextColor(Color.parseColor("#FFAE54"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            actionView.setVisibility(View.INVISIBLE);
        }

        /**
         * Sizes are formatted through StorageUtil; the row shows the downloaded size over the
         * total next to the percentage bar.
         */
        public void showDownloading(int progress, long downloadedSize, long totalSize) {
            stateView.setText("下载中：" + storageUtil.formatSize(downloadedSize) + "/" + storageUtil.formatSize(totalSize));
            stateView.setTextColor(Color.parseColor("#a7a8a8"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            actionView.setVisibility(View.VISIBLE);
            actionView.setImageResource(R.drawable.icon_video_download_pause);
        }

        /**
         * Shows only the formatted total size. The bar is hidden and the action icon becomes
         * invisible, so a finished row offers no download action.
         */
        public void showFinished(long totalSize) {
            stateView.setText(storageUtil.formatSize(totalSize));
            stateView.setTextColor(Color.parseColor("#a7a8a8"));
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            actionView.setVisibility(View.INVISIBLE);
        }
    }
}
