/*
 * Singleton that runs one AliMediaDownloader per task and tracks each task's stage in concurrent
 * queues. addVidAuth puts a task in connecting and calls prepare. onPrepared picks a track and
 * moves the task to waiting and prepared, and startWaiting moves waiting tasks into running while
 * fewer than MAX_RUNNING run. Completion, stop, error and remove each call startWaiting again so a
 * freed place is refilled. The downloaders map is read and written only under its own lock, and
 * listeners are called in a loop after each state change.
 */
package app.shared.core.util.video.aliyun.download;

import android.content.Context;

import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.downloader.DownloaderConfig;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download.FileUtil;

/**
 * 阿里云加密视频下载管理。每个任务一个 AliMediaDownloader：加入后先准备（连接中队列），准备好后进入等待队列，
 * 同时最多下载 MAX_RUNNING 个，其余等待；停止的进入停止队列，出错的进入错误队列。事件在主线程回调给监听者。
 */
public class AliyunDownloader {
    /**
     * Checked only in startWaiting; a direct startTask call is not limited by it, and startWaiting
     * then starts nothing until running drops below the limit.
     */
    private static final int MAX_RUNNING = 2;
    /**
     * Created lazily under the class lock in getInstance, so the first Context passed in is the
     * one kept.
     */
    private static AliyunDownloader instance;

    private final Context context;
    /**
     * Read when addVidAuth creates a downloader, so setConfig affects only tasks added afterwards.
     */
    private DownloaderConfig config = new DownloaderConfig();
    /**
     * Copy-on-write lets a listener add or remove listeners during a callback loop; the loop goes
     * on over the list as it was when it began.
     */
    private final List<DownloaderListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Locked on itself in every access. release drops a task's entry, after which startTask and
     * stopTask return early for that task.
     */
    private final Map<DownloadTask, AliMediaDownloader> downloaders = new HashMap<>();
    // 已准备、等待应用记录的任务
    private final ConcurrentLinkedQueue<DownloadTask> preparedQueue = new ConcurrentLinkedQueue<>();
    /**
     * Tasks whose prepare has been called but has not yet reported prepared or an error.
     */
    private final ConcurrentLinkedQueue<DownloadTask> connectingQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<DownloadTask> waitQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<DownloadTask> runningQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<DownloadTask> stopQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<DownloadTask> errorQueue = new ConcurrentLinkedQueue<>();

    private AliyunDownloader(Context context) {
        // Only the application context is kept, since the singleton outlives any activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AliyunDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new AliyunDownloader(context);
        }
        return instance;
    }

    /**
     * 加密视频存放目录（回放目录）
     */
    public String getDownloadPath() {
        return FileUtil.getLiveBackDirs(context)[0];
    }

    public void setConfig(DownloaderConfig config) {
        this.config = config;
    }

    public void addListener(DownloaderListener listener) {
        listeners.add(listener);
        // onReady is called at once, on the thread that adds the listener.
        listener.onReady();
    }

    public void removeListener(DownloaderListener listener) {
        listeners.remove(listener);
    }

    /**
     * These getters return the live queues rather than copies, so callers see later changes.
     */
    public ConcurrentLinkedQueue<DownloadTask> getConnectingQueue() {
        return connectingQueue;
    }

    public ConcurrentLinkedQueue<DownloadTask> getWaitingQueue() {
        return waitQueue;
    }

    public ConcurrentLinkedQueue<DownloadTask> getRunningQueue() {
        return runningQueue;
    }

    public ConcurrentLinkedQueue<DownloadTask> getStopQueue() {
        return stopQueue;
    }

    public ConcurrentLinkedQueue<DownloadTask> getErrorQueue() {
        return errorQueue;
    }

    /**
     * 加入一个视频（vid + 播放凭证 + 清晰度），先准备视频源
     */
    public void addVidAuth(VidAuth vidAuth) {
        // A task is made from the vid and the requested quality.
        final DownloadTask task = new DownloadTask(vidAuth.getVid(), vidAuth.getQuality());
        final AliMediaDownloader downloader = AliDownloaderFactory.create(context);
        downloader.setSaveDir(getDownloadPath());
        downloader.setDownloaderConfig(config);
        downloader.setOnPreparedListener(new AliMediaDownloader.OnPreparedListener() {
            @Override
            public void onPrepared(MediaInfo mediaInfo) {
                connectingQueue.remove(task);
                // 选与请求清晰度一致的流，没有则选第一个
                List<TrackInfo> tracks = mediaInfo.getTrackInfos();
                // The default is the first track's index, or 0 when there are no tracks.
                task.setTrackIndex(tracks.isEmpty() ? 0 : tracks.get(0).getIndex());
                for (TrackInfo track : tracks) {
                    // Tracks without a definition are skipped, and the first exact match wins.
                    if (track.getVodDefinition() != null && track.getVodDefinition().equals(task.getQuality())) {
                        task.setTrackIndex(track.getIndex());
                        break;
                    }
                }
                downloader.selectItem(task.getTrackIndex());
                // The file path is read after selectItem, once the track is chosen.
                task.setSavePath(downloader.getFilePath());
                task.setState(DownloadTask.TaskState.Wait);
                preparedQueue.add(task);
                waitQueue.add(task);
                // The same one-element list is passed to every listener in this loop.
                List<DownloadTask> prepared = new ArrayList<>(Collections.singletonList(task));
                for (DownloaderListener listener : listeners) {
                    listener.onPrepared(prepared);
                    listener.onWait(task);
                }
                // This can start the task at once if fewer than MAX_RUNNING tasks are running.
                startWaiting();
            }
        });
        downloader.setOnProgressListener(new AliMediaDownloader.OnProgressListener() {
            @Override
            public void onDownloadingProgress(int percent) {
                task.setProgress(percent);
                for (DownloaderListener listener : listeners) {
                    listener.onProgress(task, percent);
                }
            }

            @Override
            public void onProcessingProgress(int percent) {
            }
        });
        downloader.setOnCompletionListener(new AliMediaDownloader.OnCompletionListener() {
            @Override
            public void onCompletion() {
                runningQueue.remove(task);
                task.setProgress(100);
                task.setSavePath(downloader.getFilePath());
                task.setState(DownloadTask.TaskState.Complete);
                // Releasing drops the map entry, so later start or stop calls ignore this task,
                // while remove still clears its queues and sends onDelete.
                release(task);
                for (DownloaderListener listener : listeners) {
                    listener.onCompletion(task);
                }
                startWaiting();
            }
        });
        downloader.setOnErrorListener(new AliMediaDownloader.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // The task leaves the active queues, but its downloader stays in the map.
                connectingQueue.remove(task);
                waitQueue.remove(task);
                runningQueue.remove(task);
                task.setState(DownloadTask.TaskState.Error);
                errorQueue.add(task);
                for (DownloaderListener listener : listeners) {
                    listener.onError(task, errorInfo.getCode(), errorInfo.getMsg(), task.getVid());
                }
                startWaiting();
            }
        });
        // The task is put in the map before prepare, so the callbacks and startTask can find its
        // downloader.
        synchronized (downloaders) {
            downloaders.put(task, downloader);
        }
        connectingQueue.add(task);
        downloader.prepare(vidAuth);
    }

    /**
     * 开始（或继续）一个等待中或已停止的任务；下载中的任务不变
     */
    public void startTask(DownloadTask task) {
        AliMediaDownloader downloader = downloaderOf(task);
        // Returns early for a task without a downloader or one already in Start; a stopped task
        // resumes here.
        if (downloader == null || task.getState() == DownloadTask.TaskState.Start) {
            return;
        }
        waitQueue.remove(task);
        stopQueue.remove(task);
        task.setState(DownloadTask.TaskState.Start);
        runningQueue.add(task);
        for (DownloaderListener listener : listeners) {
            listener.onStart(task);
        }
        // The queues, the state and the listeners are updated before the download starts.
        downloader.start();
    }

    /**
     * 停止下载中的任务
     */
    public void stopTask(DownloadTask task) {
        AliMediaDownloader downloader = downloaderOf(task);
        // Only a running task (state Start) can be stopped.
        if (downloader == null || task.getState() != DownloadTask.TaskState.Start) {
            return;
        }
        downloader.stop();
        runningQueue.remove(task);
        task.setState(DownloadTask.TaskState.Stop);
        stopQueue.add(task);
        for (DownloaderListener listener : listeners) {
            listener.onStop(task);
        }
        // The place freed goes to the next waiting task.
        startWaiting();
    }

    /**
     * 删除任务：停止下载，删掉已下载的文件，移出所有队列
     */
    public void remove(DownloadTask task) {
        // A task without a downloader is still taken out of every queue and reported as deleted.
        AliMediaDownloader downloader = downloaderOf(task);
        if (downloader != null) {
            downloader.stop();
            downloader.deleteFile();
            release(task);
        }
        removeFromQueues(task);
        for (DownloaderListener listener : listeners) {
            listener.onDelete(task);
        }
        startWaiting();
    }

    public void removeAll(ConcurrentLinkedQueue<DownloadTask> queue) {
        // Iterates over a copy, because remove changes the queue being emptied.
        for (DownloadTask task : new ArrayList<>(queue)) {
            remove(task);
        }
    }

    /**
     * 应用已记录准备好的任务后，把它移出准备完成的列表（下载照常进行）
     */
    public void removeFromQueue(DownloadTask task) {
        // Drops the task from the prepared list only; its download and other queues are not
        // touched.
        preparedQueue.remove(task);
    }

    private void removeFromQueues(DownloadTask task) {
        preparedQueue.remove(task);
        connectingQueue.remove(task);
        waitQueue.remove(task);
        runningQueue.remove(task);
        stopQueue.remove(task);
        errorQueue.remove(task);
    }

    /**
     * 有空位时开始等待中的任务
     */
    private void startWaiting() {
        // Running 1 with waiting [A, B] starts A and then stops at 2. A polled task that startTask
        // rejects leaves the waiting queue without running, and the loop moves on to the next.
        while (runningQueue.size() < MAX_RUNNING) {
            DownloadTask next = waitQueue.poll();
            if (next == null) {
                break;
            }
            startTask(next);
        }
    }

    private AliMediaDownloader downloaderOf(DownloadTask task) {
        synchronized (downloaders) {
            // A null task gives null without touching the map.
            return task == null ? null : downloaders.get(task);
        }
    }

    private void release(DownloadTask task) {
        AliMediaDownloader downloader;
        synchronized (downloaders) {
            // The entry is removed under the lock and the downloader is released outside it.
            downloader = downloaders.remove(task);
        }
        if (downloader != null) {
            downloader.release();
        }
    }
}
