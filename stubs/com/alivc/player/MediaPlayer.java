// Stand-in for the legacy Alivc player SDK (not served): only the members this app calls.
package com.alivc.player;

/** Listener types of the legacy player. */
public interface MediaPlayer {

    interface MediaPlayerPreparedListener {
        void onPrepared();
    }

    interface MediaPlayerErrorListener {
        void onError(int errorCode, String errorMsg);
    }
}
