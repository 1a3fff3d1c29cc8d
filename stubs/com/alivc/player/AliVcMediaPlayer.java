// Stand-in for the legacy Alivc player SDK (not served): only the members this app calls.
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

/**
 * Legacy player that decodes nothing: prepareAndPlay takes the address and reports, on the main
 * thread, that the video is prepared (or an error for an empty address).
 */
public class AliVcMediaPlayer implements MediaPlayer {
    private static final int ALIVC_ERR_INVALID_INPUTFILE = 4003;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerErrorListener errorListener;
    private Surface surface;
    private int timeout;

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    /** The size of the surface changed; nothing is drawn, so there is nothing to lay out again. */
    public void setSurfaceChanged() {
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPreparedListener(MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void prepareAndPlay(final String url) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    if (errorListener != null) {
                        errorListener.onError(ALIVC_ERR_INVALID_INPUTFILE, "empty video address");
                    }
                } else if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    /** Stops playing: a prepared or error report still pending is not delivered. */
    public void stop() {
        main.removeCallbacksAndMessages(null);
    }

    /** Releases the player; it reports nothing afterwards. */
    public void destroy() {
        stop();
        preparedListener = null;
        errorListener = null;
    }
}
