package app.download;

/**
 * States 10 to 17 do not overlap DownloadStatus's 1 and 2. onSpeedChanged takes speed before
 * progress, the reverse of the other callbacks.
 */
public interface DownloadListener {
    int STATE_WAITING = 10;
    int STATE_PENDING = 11;
    int STATE_STARTED = 12;
    int STATE_PAUSED = 13;
    int STATE_RESUMED = 14;
    int STATE_COMPLETED = 15;
    int STATE_FAILED = 16;
    int STATE_CANCELLED = 17;

    /**
     * 任务开始
     */
    void onStart(DownloadTask downloadTask);

    /**
     * 任务暂停
     */
    void onPause(DownloadTask downloadTask);

    /**
     * 任务完成
     */
    void onComplete(DownloadTask downloadTask);

    /**
     * 任务错误
     */
    void onError(DownloadTask downloadTask, Throwable e);

    /**
     * 进度变化
     */
    void onProgress(DownloadTask downloadTask, long progress, long speed);

    /**
     * 重连接中
     */
    void onRetry(DownloadTask downloadTask, long progress, long speed);

    /**
     * 恢复下载
     */
    void onResume(DownloadTask downloadTask, long progress, long speed);

    /**
     * 速率变化
     */
    void onSpeedChanged(DownloadTask downloadTask, long speed, long progress);
}
