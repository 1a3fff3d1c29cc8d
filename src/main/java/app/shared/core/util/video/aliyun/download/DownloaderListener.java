/*
 * Callbacks the downloader sends to its user. onReady and onPrepared cover the downloader and the
 * video source as a whole. The other methods each report one event for a single DownloadTask, such
 * as progress in percent or an error with its code, message and details.
 */
package app.shared.core.util.video.aliyun.download;

import com.aliyun.player.bean.ErrorCode;

import java.util.List;

/**
 * 阿里云视频下载事件，在主线程回调
 */
public interface DownloaderListener {
    /**
     * 监听已加入，下载器可用
     */
    void onReady();

    /**
     * 视频源准备完成（已选好清晰度）
     */
    void onPrepared(List<DownloadTask> downloadTasks);

    void onWait(DownloadTask downloadTask);

    void onStart(DownloadTask downloadTask);

    void onProgress(DownloadTask downloadTask, int percent);

    void onPause(DownloadTask downloadTask);

    void onStop(DownloadTask downloadTask);

    void onCompletion(DownloadTask downloadTask);

    void onError(DownloadTask downloadTask, ErrorCode errorCode, String message, String details);

    void onCancel(DownloadTask downloadTask);

    void onDelete(DownloadTask downloadTask);
}
