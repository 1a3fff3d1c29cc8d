// Stand-in for the Aliyun player SDK's downloader (not served): only the members this app calls.
package com.aliyun.downloader;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;

/** Downloads one video given by its vid and play credential: prepare, pick a track, start. */
public interface AliMediaDownloader {

    interface OnPreparedListener {
        void onPrepared(MediaInfo mediaInfo);
    }

    interface OnProgressListener {
        void onDownloadingProgress(int percent);

        void onProcessingProgress(int percent);
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    void setSaveDir(String saveDir);

    void setDownloaderConfig(DownloaderConfig config);

    void prepare(VidAuth vidAuth);

    void selectItem(int index);

    void start();

    void stop();

    void release();

    void deleteFile();

    String getFilePath();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnProgressListener(OnProgressListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);
}
