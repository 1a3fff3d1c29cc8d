// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Holds the callback through which a DanmakuView reports its drawing.
 */
public final class DrawHandler {

    private DrawHandler() {
    }

    public interface Callback {
        /** The parser has delivered the danmakus; the view can start. */
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        /** Every danmaku has been shown. */
        void drawingFinished();
    }
}
