/*
 * Runs two download paths inside an Android service: generic file downloads queued through
 * TaskManager, and Aliyun video downloads identified by vid, play auth and quality. Callers use
 * the static helpers, which send an intent carrying an action and a serialized "info" extra, and
 * onStartCommand dispatches on that action. Generic task events pass through taskListener to
 * downloadListener. Aliyun events reach DownloadEventListener, which first writes path, size and
 * error state into the matching OfflieVideoBean row and then forwards the event to callback. Bound
 * clients reach the instance through LocalBinder to set both listeners.
 */
package com.melrato.app.function.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.downloader.DownloaderConfig;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.VidAuth;
import com.melrato.app.bean.db.OfflieVideoBean;

import app.download.BaseDownloadTask2;
import app.download.DownloadListener;
import app.download.TaskManager;
import app.util.Logger2;
import app.shared.core.util.video.aliyun.download.AliyunDownloader;
import app.shared.core.util.video.aliyun.download.DownloadTask;
import app.shared.core.util.video.aliyun.download.DownloaderListener;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.litepal.crud.DataSupport;

public class ZXDownloadService extends Service {
    public final String TAG = ZXDownloadService.class.getSimpleName();
    /**
     * Returned from onBind so a bound client can call getService and register its listeners on
     * this instance.
     */
    public final IBinder binder = new LocalBinder();
    public AliyunDownloader downloader;
    /**
     * Kept so onDestroy can unregister the same listener object that onCreate added.
     */
    public DownloaderListener downloaderListener;
    /**
     * Receives TaskManager download events; while it is null those events are dropped.
     */
    public DownloadListener downloadListener;
    /**
     * Receives Aliyun downloader events after the database row has been updated; while it is null
     * only the database is updated.
     */
    public DownloadCallback callback;

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug(TAG + "----->onCreate");
        // Runs before any onStartCommand, so the video branch there can use downloader without a
        // null check.
        downloader = AliyunDownloader.getInstance(getApplicationContext());
        String savePath = downloader.getDownloadPath();
        Logger2.debug(TAG + "----->onCreate_" + savePath);
        DownloaderConfig config = new DownloaderConfig();
        // Units follow the field suffixes: a 3 s connect timeout and a 5000 ms (5 s) network
        // timeout.
        config.mConnectTimeoutS = 3;
        config.mNetworkTimeoutMs = 5000;
        downloader.setConfig(config);
        downloaderListener = new DownloadEventListener();
        downloader.addListener(downloaderListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG + "----->onDestroy");
        if (downloader != null) {
            // Clearing both the waiting and running queues stops every Aliyun task when the
            // service ends; TaskManager tasks are not touched here.
            ConcurrentLinkedQueue<DownloadTask> waitQueue = downloader.getWaitingQueue();
            ConcurrentLinkedQueue<DownloadTask> runQueue = downloader.getRunningQueue();
            downloader.removeAll(waitQueue);
            downloader.removeAll(runQueue);
            downloader.removeListener(downloaderListener);
            downloaderListener = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(TAG + "----->onStartCommand");
        // Intents without an action, such as those sent by start, only create or keep the service
        // running.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("zx_download".equals(intent.getAction())) {
                // A value of another type in the "info" extra fails this cast with a
                // ClassCastException.
                BaseDownloadTask2 downloadInfo = (BaseDownloadTask2) intent.getSerializableExtra("info");
                app.download.DownloadTask task = new app.download.DownloadTask(downloadInfo);
                task.setListener(taskListener);
                // Reports WAITING with zero progress before queueing, so the listener sees the
                // task before TaskManager starts it.
                task.sendStatus(DownloadListener.STATE_WAITING, 0L, 0L);
                TaskManager.getInstance().addTask(task);
            }
            if ("ali_video_download".equals(intent.getAction())) {
                OfflieVideoBean offliebean = (OfflieVideoBean) intent.getSerializableExtra("info");
                VidAuth vidAuth = new VidAuth();
                vidAuth.setVid(offliebean.getVid());
                vidAuth.setPlayAuth(offliebean.getPlay_auth());
                vidAuth.setQuality(offliebean.getQuality(), true);
                downloader.addVidAuth(vidAuth);
            }
        }
        // Keeps Service's default start mode rather than choosing one here.
        return super.onStartCommand(intent, flags, startId);
    }

    public static void startDownload(Context context, BaseDownloadTask2 downloadInfo) {
        Intent it = new Intent(context, ZXDownloadService.class);
        it.setAction("zx_download");
        it.putExtra("info", downloadInfo);
        context.startService(it);
    }

    /**
     * Stopping the service runs onDestroy, which empties the Aliyun queues.
     */
    public static void stop(Context context) {
        Intent it = new Intent(context, ZXDownloadService.class);
        context.stopService(it);
    }

    public static void startVideoDownload(Context context, OfflieVideoBean offliebean) {
        Intent it = new Intent(context, ZXDownloadService.class);
        it.setAction("ali_video_download");
        it.putExtra("info", offliebean);
        context.startService(it);
    }

    public static void start(Context context) {
        Intent it = new Intent(context, ZXDownloadService.class);
        context.startService(it);
    }

    public class LocalBinder extends Binder {
        public ZXDownloadService getService() {
            return ZXDownloadService.this;
        }
    }

    /**
     * Relays each TaskManager event to downloadListener; completed, cancelled and error events
     * first remove the task from TaskManager by its id, so finished tasks do not stay registered.
     */
    public DownloadListener taskListener = new DownloadListener() {
        @Override
        public void onStarted(app.download.DownloadTask task) {
            if (downloadListener != null) {
                downloadListener.onStarted(task);
            }
        }

        @Override
        public void onPrepared(app.download.DownloadTask task, long current, long max) {
            if (downloadListener != null) {
                downloadListener.onPrepared(task, current, max);
            }
        }

        @Override
        public void onConnecting(app.download.DownloadTask task) {
            if (downloadListener != null) {
                downloadListener.onConnecting(task);
            }
        }

        @Override
        public void onCompleted(app.download.DownloadTask task, long downloaded, long max) {
            // Removal happens even when no listener is set.
            TaskManager.getInstance().removeTask(task.getTaskId());
            if (downloadListener != null) {
                downloadListener.onCompleted(task, downloaded, max);
            }
        }

        @Override
        public void onCancelled(app.download.DownloadTask task, long prog, long max) {
            TaskManager.getInstance().removeTask(task.getTaskId());
            if (downloadListener != null) {
                downloadListener.onCancelled(task, prog, max);
            }
        }

        @Override
        public void onWaiting(app.download.DownloadTask task) {
            if (downloadListener != null) {
                downloadListener.onWaiting(task);
            }
        }

        @Override
        public void onProgress(app.download.DownloadTask task, long downloaded, long max) {
            if (downloadListener != null) {
                downloadListener.onProgress(task, downloaded, max);
            }
        }

        @Override
        public void onError(app.download.DownloadTask task, Throwable why) {
            TaskManager.getInstance().removeTask(task.getTaskId());
            if (downloadListener != null) {
                downloadListener.onError(task, why);
            }
        }
    };

    public class DownloadEventListener implements DownloaderListener {
        @Override
        public void onPrepared(List<DownloadTask> downloadTasks) {
            // For each row stored with is_encrypt 1, finds the prepared task with the same vid and
            // quality, copies its save path, duration and size into the row, saves it and takes
            // that task out of the queue. For example, a row (vid A, quality HD) matches task (A,
            // HD) but not (A, SD); break stops after the first match.
            Logger2.debug(TAG + "------>", "onPrepared: ");
            String selection = "is_encrypt=?";
            String args = String.valueOf(1);
            List<OfflieVideoBean> offlieVideoBeans = DataSupport.where(selection, args).find(OfflieVideoBean.class);
            if (offlieVideoBeans != null && offlieVideoBeans.size() > 0) {
                for (OfflieVideoBean offlieVideoBean : offlieVideoBeans) {
                    if (offlieVideoBean.getIs_encrypt() == 1) {
                        for (DownloadTask task : downloadTasks) {
                            if (task.getVid().equals(offlieVideoBean.getVid()) && task.getQuality().equals(offlieVideoBean.getQuality())) {
                                offlieVideoBean.setFile_path(task.getSavePath());
                                offlieVideoBean.setVideo_duration(task.getDuration());
                                offlieVideoBean.setTotal_size(task.getSize());
                                offlieVideoBean.save();
                                downloader.removeFromQueue(task);
                                break;
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onStart(DownloadTask downloadTask) {
            Logger2.info(TAG + "------->", "onStart");
            if (callback != null) {
                callback.onStart(downloadTask);
            }
        }

        @Override
        public void onStop(DownloadTask downloadTask) {
            Logger2.debug(TAG + "------->", "onStop");
            if (callback != null) {
                callback.onStop(downloadTask);
            }
        }

        @Override
        public void onWait(DownloadTask downloadTask) {
            Logger2.debug(TAG, "----->onWait");
            if (callback != null) {
                callback.onWait(downloadTask);
            }
        }

        @Override
        public void onCompletion(DownloadTask downloadTask) {
            Logger2.debug(TAG, "onCompletion------vid：" + downloadTask.getVid());
            // Rows are keyed by the vid and quality pair. On completion the downloaded size is set
            // to the full size and the error flag is cleared.
            OfflieVideoBean offlieVideoBean = DataSupport.where("vid=? and quality=?", downloadTask.getVid(), downloadTask.getQuality()).findFirst(OfflieVideoBean.class);
            if (offlieVideoBean != null) {
                offlieVideoBean.setDownloaded_size(downloadTask.getSize());
                offlieVideoBean.setIs_error(0);
                offlieVideoBean.setFile_path(downloadTask.getSavePath());
                offlieVideoBean.save();
            }
            if (callback != null) {
                callback.onCompletion(downloadTask);
            }
        }

        @Override
        public void onError(DownloadTask downloadTask, ErrorCode errorCode, String message, String details) {
            // errorCode is read here before downloadTask is checked.
            Logger2.debug(TAG + "------>", String.format("onError : code=%s, msg1=%s, msg2=%s", errorCode.getValue(), message, details));
            // When the error comes without a task, it is only logged: no row is saved and callback
            // is not called.
            if (downloadTask != null) {
                OfflieVideoBean offlieVideoBean = DataSupport.where("vid=? and quality=?", downloadTask.getVid(), downloadTask.getQuality()).findFirst(OfflieVideoBean.class);
                if (offlieVideoBean != null) {
                    offlieVideoBean.setIs_error(1);
                    offlieVideoBean.save();
                }
                if (callback != null) {
                    // Passes the integer value of ErrorCode, matching the int parameter of
                    // DownloadCallback.onError.
                    callback.onError(downloadTask, errorCode.getValue(), message, details);
                }
            }
        }


        @Override
        public void onReady() {
        }


        @Override
        public void onPause(DownloadTask downloadTask) {
        }

        @Override
        public void onProgress(DownloadTask downloadTask, final int percent) {
            Logger2.debug(TAG + "------>", "onProgress : title=" + downloadTask.getTitle() + "  " + percent);
            // Each progress event does one database lookup and one save.
            OfflieVideoBean offlieVideoBean = DataSupport.where("vid=? and quality=?", downloadTask.getVid(), downloadTask.getQuality()).findFirst(OfflieVideoBean.class);
            if (offlieVideoBean != null) {
                // Dividing by 100f gives a fractional percentage; percent / 100 in integer math
                // would be 0 for anything below 100. For example, a size of 200,000,000 at 25
                // gives 200,000,000 × 0.25 = 50,000,000. The product is computed in float, so very
                // large sizes are rounded.
                offlieVideoBean.setDownloaded_size((long) ((float) downloadTask.getSize() * (percent / 100f)));
                offlieVideoBean.setIs_error(0);
                offlieVideoBean.save();
            }
            if (callback != null) {
                callback.onProgress(downloadTask, percent);
            }
        }


        @Override
        public void onCancel(DownloadTask downloadTask) {
        }

        @Override
        public void onDelete(DownloadTask downloadTask) {
            Logger2.debug(TAG, "onDelete-------->" + DownloadTask.describe(downloadTask));
        }
    }


    /**
     * Mirrors the Aliyun events that DownloadEventListener forwards; the error code arrives as an
     * int rather than an ErrorCode.
     */
    public interface DownloadCallback {
        void onProgress(DownloadTask downloadTask, int percent);

        void onStop(DownloadTask downloadTask);

        void onError(DownloadTask downloadTask, int errorCode, String message, String details);

        void onStart(DownloadTask downloadTask);

        void onWait(DownloadTask downloadTask);

        void onCompletion(DownloadTask downloadTask);
    }
}
