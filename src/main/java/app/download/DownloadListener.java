package app.download;

/**
 * States 10 to 17 do not overlap DownloadStatus's 1 and 2. Each callback answers one status that
 * DownloadTask posts; progress and total are bytes.
 */
public interface DownloadListener {
    int STATE_CONNECTING = 10;
    int STATE_PREPARED = 11;
    int STATE_STARTED = 12;
    int STATE_DOWNLOADING = 13;
    int STATE_CANCELLED = 14;
    int STATE_COMPLETED = 15;
    int STATE_FAILED = 16;
    int STATE_WAITING = 17;

    /**
     * 任务开始
     */
    void onStarted(DownloadTask downloadTask);

    /**
     * 任务暂停
     */
    void onCancelled(DownloadTask downloadTask, long progress, long total);

    /**
     * 任务完成
     */
    void onCompleted(DownloadTask downloadTask, long progress, long total);

    /**
     * 任务错误
     */
    void onError(DownloadTask downloadTask, Throwable e);

    /**
     * 进度变化
     */
    void onProgress(DownloadTask downloadTask, long progress, long total);

    /**
     * 重连接中
     */
    void onConnecting(DownloadTask downloadTask);

    /**
     * 恢复下载
     */
    void onPrepared(DownloadTask downloadTask, long progress, long total);

    /**
     * 等待下载
     */
    void onWaiting(DownloadTask downloadTask);
}
