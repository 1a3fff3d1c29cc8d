/*
 * Shows offline videos as a flat list in which each group title row is followed by its child video
 * rows, built by loadVideos from a map of group name to videos. The two item providers call back
 * into this adapter for taps. In selection mode, check taps flip child or group flags and keep
 * each group's flag in step with its children, and deleteSelected removes every checked child from
 * the database, the download queues, the list and disk. Outside selection mode, tapping a row
 * plays a finished video, and the download button pauses, resumes or restarts its download. Plain
 * videos go through TaskManager and encrypted ones through AliyunDownloader. Single-row updates go
 * through the overridden setData, and file deletion runs on a one-thread executor that release
 * shuts down.
 */
package com.melrato.app.adapter.offline;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrato.app.activity.App;
import com.melrato.app.activity.ZXPlayerActivity;
import com.melrato.app.activity.user.offline.NewOfflineVideosAty;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.db.OfflieVideoBean;
import com.melrato.app.bean.video.DownloadVideoBean;
import com.melrato.app.bean.video.VideoPlayAuthResponse;
import com.melrato.app.function.download.ZXDownloadService;

import app.api.VideoApi;
import app.shared.core.util.video.aliyun.download.AliyunDownloader;
import app.shared.core.util.video.aliyun.download.DownloadTask;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.offline.adapter.OfflineGroupTitleAdapter;
import app.offline.task.OfflineVideoTask;
import app.download.DownloadListener;
import app.download.TaskManager;
import app.download.FileUtil;
import app.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.DataSupport;

/**
 * Adapter over DownloadVideoBean rows; it acts as its own listener for title checks, row clicks,
 * check clicks and download clicks.
 */
public class OfflineVideoAdapter extends BaseProviderMultiAdapter<DownloadVideoBean> implements OfflineGroupTitleAdapter.CheckListener,
        ChildItemProvider.OnItemClickListener, ChildItemProvider.OnCheckClickListener, ChildItemProvider.OnDownloadClickListener {
    /**
     * Row kinds returned by getType and by getItemType; the registered providers are matched to
     * rows by these values.
     */
    public static final int TYPE_GROUP = 0, TYPE_CHILD = 1;
    /**
     * Whether taps toggle check marks; read by onCheckClick and onTitleCheck, and changed through
     * setSelectionMode so the providers follow it.
     */
    public boolean selectionMode = false;

    /**
     * Owning activity, reached through getActivity to refresh storage figures after an expired
     * video is deleted.
     */
    public NewOfflineVideosAty activity;


    /**
     * All four listener fields are set to this adapter in the constructor and handed to the
     * providers.
     */
    public OfflineGroupTitleAdapter.CheckListener titleClickListener;
    public ChildItemProvider.OnItemClickListener childSelectListener;
    public ChildItemProvider.OnCheckClickListener childClickListener;
    public ChildItemProvider.OnDownloadClickListener childLongClickListener;

    public OfflineGroupTitleAdapter titleProvider;
    public ChildItemProvider childProvider;
    /**
     * Used only to delete video files off the calling thread.
     */
    public ExecutorService executor;

    public OfflineVideoAdapter(NewOfflineVideosAty activity) {
        this.activity = activity;
        this.titleClickListener = this;
        this.childSelectListener = this;
        this.childClickListener = this;
        this.childLongClickListener = this;

        // The providers receive the current selectionMode value (false) here; later changes reach
        // them only through setSelectionMode.
        this.titleProvider = new OfflineGroupTitleAdapter(selectionMode, titleClickListener);
        this.childProvider = new ChildItemProvider(selectionMode, childSelectListener, childClickListener, childLongClickListener);

        this.addItemProvider(titleProvider);
        this.addItemProvider(childProvider);

        initExecutor();
    }
    /**
     * With one thread and a 15-slot queue, one file-deletion job runs while up to 15 wait; a
     * further execute is refused by ThreadPoolExecutor's default policy with
     * RejectedExecutionException.
     */
    private void initExecutor() {
        executor = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(15));
    }


    /**
     * Scans all rows once, remembering the title row for groupId and counting that group's
     * children and how many are checked. Example: 3 children with 2 checked gives false; all 3
     * checked gives true. A group with no children becomes checked because 0 equals 0. If no title
     * row matches, nothing changes.
     */
    private void refreshGroupState(int groupId) {
        int groupTitlePosition = 0;
        int groupChildCount = 0;
        GroupItem groupItem = null;
        int indexCount = 0;
        int checkedCount = 0;
        for (DownloadVideoBean item : this.getData()) {
            if (item.getType() == TYPE_GROUP && item.getGroupTitle() != null && item.getGroupTitle().groupId == groupId) {
                groupTitlePosition = indexCount;
                groupItem = item.getGroupTitle();
            }
            if (item.getType() == TYPE_CHILD && item.getGroupChild() != null && item.getGroupChild().groupId == groupId) {
                ++groupChildCount;
                if (item.getGroupChild().checked) {
                    ++checkedCount;
                }
            }
            ++indexCount;
        }

        if (groupItem != null) {
            groupItem.checked = groupChildCount == checkedCount;
            // Wrapping the same GroupItem in a new bean and passing it through setData redraws
            // only that title row.
            setData(groupTitlePosition, new DownloadVideoBean(groupItem, null, TYPE_GROUP));
        }
    }
    /**
     * After shutdown the executor refuses new jobs, so deleteSelected must not be called after
     * release.
     */
    public void release() {
        if (executor != null) {
            executor.shutdown();
        }
    }
    /**
     * Static accessor, used from the dialog callback in onItemClick to reach the activity.
     */
    public static NewOfflineVideosAty getActivity(OfflineVideoAdapter offlineVideoAdapter) {
        return offlineVideoAdapter.activity;
    }


    /**
     * For each checked child it cancels the TaskManager task, deletes database rows with its c_id,
     * drops the row and removes matching AliyunDownloader tasks. File paths are deleted later on
     * the executor. Group titles left without children are then removed and the whole list is
     * redrawn.
     */
    public void deleteSelected() {
        Iterator<DownloadVideoBean> iterator = getData().iterator();
        final List<String> paths = new ArrayList<>();
        while (iterator.hasNext()) {
            DownloadVideoBean item = iterator.next();
            if (item.getType() == TYPE_CHILD) {
                ChildItem childItem = item.getGroupChild();
                if (childItem.checked ) {
                    // Paths are gathered while the rows still exist, so file removal can happen
                    // after the loop on another thread.
                    paths.add(childItem.video.getFile_path());

                    TaskManager.getInstance().cancelTask(childItem.video.getTask_id());
                    // 从数据库删除
                    DataSupport.deleteAll(OfflieVideoBean.class, "c_id = ?", "" + childItem.video.getC_id());

                    // 从列表删除
                    iterator.remove();

                    // 从下载队列中删除
                    ConcurrentLinkedQueue<DownloadTask> runningQueue = AliyunDownloader.getInstance(App.getInstance()).getRunningQueue();
                    ConcurrentLinkedQueue<DownloadTask> errorQueue = AliyunDownloader.getInstance(getContext()).getErrorQueue();
                    ConcurrentLinkedQueue<DownloadTask> connectingQueue = AliyunDownloader.getInstance(getContext()).getConnectingQueue();
                    ConcurrentLinkedQueue<DownloadTask> stopQueue = AliyunDownloader.getInstance(getContext()).getStopQueue();
                    ConcurrentLinkedQueue<DownloadTask> waitQueue = AliyunDownloader.getInstance(getContext()).getWaitingQueue();

                    // The five queues are copied into one snapshot so remove can be called while
                    // iterating without walking the queue being changed.
                    ConcurrentLinkedQueue<DownloadTask> old = new ConcurrentLinkedQueue<>();
                    if (!runningQueue.isEmpty()) {
                        old.addAll(runningQueue);
                    }
                    if (!stopQueue.isEmpty()) {
                        old.addAll(stopQueue);
                    }
                    if (!connectingQueue.isEmpty()) {
                        old.addAll(connectingQueue);
                    }
                    if (!errorQueue.isEmpty()) {
                        old.addAll(errorQueue);
                    }
                    if (!waitQueue.isEmpty()) {
                        old.addAll(waitQueue);
                    }
                    if (!old.isEmpty()) {
                        for (DownloadTask one : old) {
                            // Matches by vid only, so every queued task with the same vid is
                            // removed.
                            if (one.getVid().equals(childItem.video.getVid())) {
                                AliyunDownloader.getInstance(App.getInstance()).remove(one);
                            }
                        }
                    }
                }
            }
        }
        //删除本地视频
        if (executor != null) {
            // The submitted Thread is used only as a Runnable; its run method executes on the
            // pool's single worker.
            executor.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String temp_file : paths) {
                        if (TextUtils.isEmpty(temp_file)) {
                            continue;
                        }
                        File f = new File(temp_file);
                        // A directory is emptied with FileUtil.deleteDir first; the exists check
                        // then deletes a plain file or whatever remains at the path.
                        if (f.isDirectory()) {
                            FileUtil.deleteDir(f);
                        }
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
            }));
        }
        //去掉没有子item的group
        for (int i = 0; i < getData().size(); i++) {
            DownloadVideoBean itemGroup = getData().get(i);
            DownloadVideoBean  itemChild = (i + 1 >= getData().size())? null : getData().get(i + 1);
            boolean itemGroupIsFirst = itemGroup.getType() == TYPE_GROUP;
            // True when there is no next row or the next row is a group title.
            boolean itemChildIsNull =  (itemChild != null && itemChild.getType() != TYPE_GROUP)? false : true;
            if (itemGroupIsFirst && itemChildIsNull) {
                itemGroup.getGroupTitle().childCount = 1;
            }
        }
        // Marked titles are removed in a second pass so the index loop above never sees the list
        // shrink. childCount is set to 1 nowhere else in this adapter, so the value acts only as
        // this marker.
        iterator = getData().iterator();
        while (iterator.hasNext()) {
            DownloadVideoBean item = iterator.next();
            if (item.getType()  ==TYPE_GROUP && item.getGroupTitle() != null && item.getGroupTitle().childCount == 1) {
                iterator.remove();
            }
        }

        // A full redraw is used because rows were removed at several positions.
        notifyDataSetChanged();
    }


    /**
     * Counts checked child rows only; group title flags are not counted.
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_CHILD && item.getGroupChild() != null && item.getGroupChild().checked) {
                ++selectedCount;
            }
        }
        return selectedCount;
    }

    /**
     * Ignored outside selection mode or for rows without a child item. Otherwise it flips the
     * child's flag, redraws that row, recomputes the owning group's flag and tells the selection
     * listener.
     */
    @Override
    public void onCheckClick(DownloadVideoBean child, int position) {
        ChildItem childItem = child.getGroupChild();
        if (childItem == null) {
            return;
        }
        if (selectionMode) {
            childItem.checked = !childItem.checked;
            setData(position, new DownloadVideoBean(null, childItem, TYPE_CHILD));
            refreshGroupState(childItem.groupId);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }

    }


    /**
     * Changes flags on every group and child row but triggers no redraw and does not call the
     * selection listener, so the caller refreshes the list itself.
     */
    public void selectAll(boolean selected) {
        Iterator<DownloadVideoBean> iterator = getData().iterator();
        while (iterator.hasNext()) {
            DownloadVideoBean item = iterator.next();
            if (item.getType() == TYPE_GROUP && item.getGroupTitle() != null) {
                GroupItem groupItem = item.getGroupTitle();
                groupItem.checked = selected;
            }
            if (item.getType() ==TYPE_CHILD && item.getGroupChild() != null) {
                item.getGroupChild().checked = selected;
            }

        }
    }

    /**
     * The providers keep their own copy of the mode, so both are updated along with the field.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        titleProvider.setCheckable(selectionMode);
        childProvider.setEditMode(selectionMode);
    }


    /**
     * Returns null for a group title row; the position is a data index and must be within the
     * list.
     */
    public OfflieVideoBean getVideo(int position) {
        DownloadVideoBean item = getData().get(position);
        if (item.getType() == TYPE_CHILD && item.getGroupChild() != null) {
            return getData().get(position).getGroupChild().video;
        }
        return null;
    }

    /**
     * Returns the data index, header rows not counted, of the first child whose video has this
     * task id, or -1 when none matches.
     */
    public int findPositionByTaskId(int taskId) {
        int pos = 0;
        Iterator<DownloadVideoBean> iterator = getData().iterator();
        while (iterator.hasNext()) {
            DownloadVideoBean item = iterator.next();
            if (item.getType() == TYPE_CHILD && taskId == item.getGroupChild().video.getTask_id()) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    @Override
    public int getItemType(@NotNull List<? extends DownloadVideoBean> data, int position) {
        // Any type other than the two known ones maps to -1, which matches no registered provider.
        if (data.get(position).getType() == TYPE_GROUP) {
            return TYPE_GROUP;
        } else if (data.get(position).getType() == TYPE_CHILD) {
            return TYPE_CHILD;
        }
        return -1;
    }

    /**
     * Outside selection mode this does nothing. Otherwise it flips the group's flag, redraws the
     * title row, copies the new flag to every child of that group, then notifies the selection
     * listener.
     */
    @Override
    public void onTitleCheck(DownloadVideoBean parent, int position) {
        GroupItem group = parent.getGroupTitle();
        if (group == null) {
            return;
        }
        if (selectionMode) {
            group.checked = !group.checked;
            setData(position, new DownloadVideoBean(group, null, TYPE_GROUP));
            setGroupChildrenChecked(group.groupId, group.checked);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }
    }


    /**
     * Builds rows in the map's iteration order: one title row, then one child row per video, and
     * the list replaces the current data. Example: an entry with three videos yields G, C(first),
     * C, C(last); a single video is both first and last. An entry with an empty list yields no
     * title row.
     */
    public void loadVideos(Map<String, List<OfflieVideoBean>> data) {
        List<DownloadVideoBean> list = new ArrayList<>();
        for (Map.Entry<String, List<OfflieVideoBean>> entry : data.entrySet()) {
            GroupItem groupItem = new GroupItem();
            groupItem.name = entry.getKey();
            // Local count used only for the last flag; GroupItem.childCount stays 0.
            int childCount = entry.getValue().size();

            int childPosition = 0;
            for (OfflieVideoBean video : entry.getValue()) {
                if (childPosition == 0) {

                    // The group's id comes from its first video's parent_id. Each child takes its
                    // own parent_id, so a child with a different parent_id is not counted with
                    // this group by refreshGroupState or setGroupChildrenChecked.
                    groupItem.groupId = video.getParent_id();
                    list.add(new DownloadVideoBean(groupItem, null, TYPE_GROUP));
                }

                ChildItem childItem = new ChildItem();
                childItem.groupName = groupItem.name;
                childItem.name = video.getName();
                childItem.groupId = video.getParent_id();
                childItem.video = video;

                if (childPosition == 0) {
                    childItem.first = true;
                }
                if (childPosition == childCount - 1) {
                    childItem.last = true;
                }

                list.add(new DownloadVideoBean(null, childItem, TYPE_CHILD));
                childPosition++;
            }
        }
        setNewInstance(list);
    }


    /**
     * Sets the flag on every child with this groupId and redraws each of those rows in turn
     * through setData, using the running data index.
     */
    private void setGroupChildrenChecked(int groupId, boolean checked) {
        int position = 0;
        Iterator<DownloadVideoBean> iterator = getData().iterator();
        while (iterator.hasNext()) {
            DownloadVideoBean item = iterator.next();
            if (item.getType() == TYPE_CHILD && item.getGroupChild() != null && item.getGroupChild().groupId == groupId) {
                item.getGroupChild().checked = checked;
                setData(position, new DownloadVideoBean(null, item.getGroupChild(), TYPE_CHILD));
            }
            position++;
        }
    }

    /**
     * Requests a fresh play auth by vid and c_id on an IO thread. On the main thread, when the
     * response code is 1, it stores the auth on the video and hands the video to
     * ZXDownloadService. Any other code, or an error, starts no download.
     */
    private void downloadVideo(Context context, ChildItem childItem) {
        ApiClient.getRetrofit().create(VideoApi.class)
                .getVideoPlayAuthBySubclass(childItem.video.getVid(), String.valueOf(childItem.video.getC_id()))
                .compose(RxSchedulers.ioToMain()).subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {

            @Override
            public void onNext(VideoPlayAuthResponse videoPlayAuthResponse) {
                super.onNext(videoPlayAuthResponse);
                if (videoPlayAuthResponse != null && videoPlayAuthResponse.getCode() == 1) {
                    Logger2.debug("------>url start download");
                    childItem.video.setPlay_auth(videoPlayAuthResponse.play_auth);
                    ZXDownloadService.startVideoDownload(context, childItem.video);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Returns the data index of the first child row whose vid equals the argument, or -1; vid must
     * not be null because equals is called on it.
     */
    public int findPositionByVid(String vid) {
        int position = 0;
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_CHILD && vid.equals(item.getGroupChild().video.getVid())) {
                return position;
            }
            position++;
        }
        return  -1;
    }

    /**
     * Like findPositionByVid, for the row of one quality of the video.
     */
    public int findPositionByVid(String vid, String quality) {
        int position = 0;
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_CHILD && vid.equals(item.getGroupChild().video.getVid())
                    && TextUtils.equals(quality, item.getGroupChild().video.getQuality())) {
                return position;
            }
            position++;
        }
        return  -1;
    }

    /**
     * Told after a user check toggle in selection mode, from onCheckClick and onTitleCheck only.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }
    public SelectionListener selectionListener;


    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Only finished downloads play. An expired liveback video offers deletion instead, and an
     * empty path or a missing file shows a toast. Otherwise the player is started; an unfinished
     * download shows a toast.
     */
    @Override
    public void onItemClick(DownloadVideoBean child, int position) {
        ChildItem childItem2 = child.getGroupChild();
        if (childItem2 == null) {
            return;
        }
        if (childItem2.video.isFinished()) {
            if ("liveback".equals(childItem2.video.getType())) {
                // deadline_at is compared in seconds since the epoch, and a value of 0 or less
                // means no deadline. Example: deadline 1000 and now 1001 counts as expired.
                long now = System.currentTimeMillis() / 1000;
                if (childItem2.video.getDeadline_at() > 0 && now > childItem2.video.getDeadline_at()) {
                    new MaterialDialog.Builder(getContext())
                            .content("课程观看有效期已到，无法播放视频。视频文件占用内存空间，是否删除？")
                            .positiveText("删除").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Marks this row and reuses deleteSelected, which also deletes any
                            // other rows already checked, then asks the activity to refresh its
                            // storage figures.
                            childItem2.checked = true;
                            deleteSelected();
                            getActivity(OfflineVideoAdapter.this).refreshStorageInfo();
                        }
                    }).show();
                    return;
                }
            }
            if (TextUtils.isEmpty(childItem2.video.getFile_path())) {
                App.getInstance().showToastIcon("视频为空无法播放，请重新下载", Toast.LENGTH_SHORT);
                return;
            }
            if (!new File(childItem2.video.getFile_path()).exists()) {
                App.getInstance().showToastIcon("视频已被删除无法播放", Toast.LENGTH_SHORT);
                return;
            }

            ZXPlayerActivity.start(getContext(), childItem2.video);

        } else {
            App.getInstance().showToastIcon("请完成下载后再观看", Toast.LENGTH_SHORT);
        }
    }

    /**
     * One child row: its video, the group it belongs to, whether it is first or last in that
     * group, and whether it is checked.
     */
    public static class ChildItem {
        public String name;
        public int groupId;
        public String groupName;
        public OfflieVideoBean video;
        public boolean first;
        public boolean last;
        public boolean checked;
    }
    /**
     * One group title row; childCount is used only by deleteSelected as a marker for titles with
     * no remaining children.
     */
    public static class GroupItem {
        public String name;
        public boolean checked;
        public int groupId;
        public int childCount;
    }

    /**
     * Toggles the download of a child row. When is_encrypt is not 1, TaskManager is used: an
     * existing task is cancelled, otherwise a new OfflineVideoTask is started. Encrypted videos go
     * through the AliyunDownloader queues.
     */
    @Override
    public void onDownloadClick(BaseViewHolder holder, DownloadVideoBean bean, int position) {

        ChildItem childItem = bean.getGroupChild();

        if (childItem == null) {
            return;
        }
        if (childItem.video.getIs_encrypt() != 1) {

            int taskId = childItem.video.getTask_id();

            app.download.DownloadTask task = TaskManager.getInstance().getTask(taskId);
            if ( task != null) {
                TaskManager.getInstance().cancelTask(taskId);
                // Only a waiting task's row is redrawn here after cancelling.
                if (task.getStatus() == DownloadListener.STATE_WAITING) {
                    setData(position, new DownloadVideoBean(null, childItem, TYPE_CHILD));
                }
            } else {
                //重新下载
                OfflineVideoTask offlineVideoTask = new OfflineVideoTask(childItem.video);
                ZXDownloadService.startDownload(getContext(), offlineVideoTask);
            }
        } else {
            // The holder must be ChildItemProvider's ItemGroupChildVH; the row shows a connecting
            // state before any queue is checked.
            ChildItemProvider.ItemGroupChildVH  childVH = (ChildItemProvider.ItemGroupChildVH) holder;
            childVH.showConnecting();
            ConcurrentLinkedQueue<DownloadTask> runningQueue = AliyunDownloader.getInstance(getContext()).getRunningQueue();
            ConcurrentLinkedQueue<DownloadTask> stopQueue = AliyunDownloader.getInstance(getContext()).getStopQueue();
            ConcurrentLinkedQueue<DownloadTask> waitQueue = AliyunDownloader.getInstance(getContext()).getWaitingQueue();
            AliyunDownloader.getInstance(getContext()).getErrorQueue();
            // Queues are checked in order: a started task is stopped, a stopped task is restarted
            // through downloadVideo with a new play auth, and a waiting task is started. Only the
            // first match acts, and it needs both this vid and that queue's state. Example: a
            // running-queue task with this vid not in Start state is skipped, and the stop and
            // wait queues are checked next.
            if (runningQueue.size() > 0) {
                Iterator<DownloadTask> it = runningQueue.iterator();
                while (it.hasNext()) {
                    DownloadTask one = it.next();
                    if (one.getVid().equals(childItem.video.getVid()) && one.getState() == DownloadTask.TaskState.Start) {
                        AliyunDownloader.getInstance(getContext()).stopTask(one);
                        return;
                    }
                }
            }

            if (stopQueue.size() > 0) {
                Iterator<DownloadTask> it = stopQueue.iterator();
                while (it.hasNext()) {
                    DownloadTask one = it.next();
                    if (one.getVid().equals(childItem.video.getVid()) && one.getState() == DownloadTask.TaskState.Stop) {
                        downloadVideo(getContext(), childItem);
                        return;
                    }
                }
            }
            if (waitQueue.size() > 0) {
                Iterator<DownloadTask> it = waitQueue.iterator();
                while (it.hasNext()) {
                    DownloadTask one = it.next();
                    if (one.getVid().equals(childItem.video.getVid()) && one.getState() == DownloadTask.TaskState.Wait) {
                        AliyunDownloader.getInstance(getContext()).startTask(one);
                        return;
                    }
                }
            }

            // No matching task was found in any queue, so a new download is requested with a fresh
            // play auth.
            downloadVideo(getContext(), childItem);
        }
    }

    /**
     * Out-of-range indexes are ignored instead of throwing. The change is sent with a payload and
     * the index is shifted by the header count, so only that bound row is rebound.
     */
    @Override
    public void setData(int index, DownloadVideoBean newData) {
        if (index >= getData().size()) {
            return;
        }
        getData().set(index, newData);
        notifyItemChanged(index + getHeaderLayoutCount(), "payload");
    }

}
