// Stand-in for the Aliyun player SDK's downloader (not served): only the members this app calls.
package com.aliyun.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;

import java.io.File;

/**
 * Creates downloaders. The Aliyun video service that a real downloader fetches the encrypted video
 * from can't be had here: a downloader prepares its source (one track, the quality asked for) and,
 * once started, reports that the service could not be reached. It writes no file.
 */
public class AliDownloaderFactory {

    public static AliMediaDownloader create(Context context) {
        return new Downloader();
    }

    private static final class Downloader implements AliMediaDownloader {
        private final Handler main = new Handler(Looper.getMainLooper());
        private String saveDir;
        private VidAuth vidAuth;
        private boolean prepared;
        private boolean started;
        private boolean released;
        private OnPreparedListener onPreparedListener;
        /**
         * Progress and completion listeners are only stored, and this stub never calls them; the
         * SDK reports download progress and the end of a download through them.
         */
        private OnProgressListener onProgressListener;
        private OnErrorListener onErrorListener;
        private OnCompletionListener onCompletionListener;

        @Override
        public void setSaveDir(String saveDir) {
            this.saveDir = saveDir;
        }

        /**
         * The config is ignored in this stub, unlike the SDK, whose downloader applies it.
         */
        @Override
        public void setDownloaderConfig(DownloaderConfig config) {
        }

        @Override
        public void prepare(VidAuth source) {
            vidAuth = source;
            final boolean valid = source != null && !TextUtils.isEmpty(source.getVid()) && !TextUtils.isEmpty(source.getPlayAuth());
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    if (!valid) {
                        report(ErrorCode.ERROR_GENERAL_UNKNOWN, "no video source");
                        return;
                    }
                    prepared = true;
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfo.getTrackInfos().add(new TrackInfo(0, vidAuth.getQuality()));
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mediaInfo);
                    }
                }
            });
        }

        /**
         * The index is ignored here; in the SDK it picks which prepared track gets downloaded.
         */
        @Override
        public void selectItem(int index) {
        }

        @Override
        public void start() {
            if (!prepared || started || released) {
                return;
            }
            started = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (started && !released) {
                        started = false;
                        report(ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT, "video service not reachable");
                    }
                }
            });
        }

        @Override
        public void stop() {
            started = false;
        }

        @Override
        public void release() {
            released = true;
            started = false;
        }

        @Override
        public void deleteFile() {
            String path = getFilePath();
            if (path != null) {
                new File(path).delete();
            }
        }

        @Override
        public String getFilePath() {
            return saveDir == null || vidAuth == null ? null : saveDir + "/" + vidAuth.getVid() + ".mp4";
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            onPreparedListener = listener;
        }

        @Override
        public void setOnProgressListener(OnProgressListener listener) {
            onProgressListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            onErrorListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            onCompletionListener = listener;
        }

        private void report(ErrorCode code, String msg) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode(code);
            errorInfo.setMsg(msg);
            if (onErrorListener != null) {
                onErrorListener.onError(errorInfo);
            }
        }
    }
}
