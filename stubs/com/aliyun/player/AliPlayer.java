// Stand-in for the Aliyun player SDK (not served): only the members this app calls.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.cicada.player.utils.Logger;

/**
 * A player that decodes nothing: it takes its source, goes through the player states as it is
 * prepared, started, paused, sought and stopped, and reports each step through its listeners on
 * the main thread, as the SDK does. No frames are drawn, so the duration and the video size stay 0.
 */
public class AliPlayer implements IPlayer {
    private static final String TAG = "AliPlayer";

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private UrlSource urlSource;
    private VidAuth vidAuth;
    private MediaInfo mediaInfo;
    private int state = idle;
    private boolean rendered;
    private boolean released;
    private long position;
    private float speed = 1.0f;
    private int selectedTrack = -1;

    private OnPreparedListener onPreparedListener;
    /**
     * Never called here, as nothing plays to an end; the SDK calls it when playback finishes.
     */
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnStateChangedListener onStateChangedListener;

    AliPlayer() {
    }

    public void setDataSource(UrlSource source) {
        urlSource = source;
        vidAuth = null;
    }

    public void setDataSource(VidAuth source) {
        vidAuth = source;
        urlSource = null;
    }

    /**
     * Only checks that the vid and credential, or the address, are not empty; the SDK fetches the
     * video over the network and reports an error for a bad credential, while here any non-empty
     * values reach prepared.
     */
    public void prepare() {
        changeState(initalized);
        final boolean valid = vidAuth != null
                ? !TextUtils.isEmpty(vidAuth.getVid()) && !TextUtils.isEmpty(vidAuth.getPlayAuth())
                : urlSource != null && !TextUtils.isEmpty(urlSource.getUri());
        post(new Runnable() {
            @Override
            public void run() {
                if (state != initalized) {
                    return;
                }
                if (!valid) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setCode(ErrorCode.ERROR_GENERAL_UNKNOWN);
                    errorInfo.setMsg("no video source");
                    reportState(error);
                    if (onErrorListener != null) {
                        onErrorListener.onError(errorInfo);
                    }
                    return;
                }
                mediaInfo = new MediaInfo();
                if (vidAuth != null && vidAuth.getQuality() != null) {
                    // Lists one track, index 0, for the asked quality, or none when no quality was
                    // set, where the SDK lists the video's own streams.
                    mediaInfo.getTrackInfos().add(new TrackInfo(0, vidAuth.getQuality()));
                }
                position = 0;
                rendered = false;
                reportState(prepared);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    public void start() {
        if (state != prepared && state != paused && state != completion) {
            return;
        }
        changeState(started);
        if (!rendered) {
            rendered = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onRenderingStartListener != null) {
                        onRenderingStartListener.onRenderingStart();
                    }
                }
            });
        }
    }

    public void pause() {
        if (state == started) {
            changeState(paused);
        }
    }

    public void stop() {
        if (state != idle && state != stopped) {
            changeState(stopped);
        }
    }

    public void reset() {
        urlSource = null;
        vidAuth = null;
        mediaInfo = null;
        position = 0;
        changeState(idle);
    }

    public void release() {
        released = true;
        main.removeCallbacksAndMessages(null);
    }

    public void seekTo(final long msec) {
        position = Math.max(0, msec);
        post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    InfoBean infoBean = new InfoBean();
                    infoBean.setCode(InfoCode.CurrentPosition);
                    infoBean.setExtraValue(position);
                    onInfoListener.onInfo(infoBean);
                }
            }
        });
    }

    /**
     * The speed is only kept for the log; the SDK changes the playback rate.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Nothing is drawn, so the surface is not kept. */
    public void setSurface(Surface surface) {
        Logger.d(TAG, "surface " + surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        Logger.d(TAG, "display " + holder);
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public long getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Only kept and logged; unlike the SDK, no stream is switched.
     */
    public void selectTrack(int index) {
        selectedTrack = index;
        Logger.d(TAG, "track " + selectedTrack + " at speed " + speed);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        onLoadingStatusListener = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        onRenderingStartListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    /** Changes the state now and reports it on the main thread. */
    private void changeState(final int newState) {
        state = newState;
        Logger.d(TAG, "state " + newState);
        post(new Runnable() {
            @Override
            public void run() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStateChanged(newState);
                }
            }
        });
    }

    /** Changes the state and reports it at once; called on the main thread. */
    private void reportState(int newState) {
        state = newState;
        Logger.d(TAG, "state " + newState);
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(newState);
        }
    }

    private void post(Runnable runnable) {
        if (!released) {
            main.post(runnable);
        }
    }
}
