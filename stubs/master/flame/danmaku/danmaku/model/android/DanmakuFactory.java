// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.FBDanmaku;
import master.flame.danmaku.danmaku.model.FTDanmaku;
import master.flame.danmaku.danmaku.model.L2RDanmaku;
import master.flame.danmaku.danmaku.model.R2LDanmaku;

public class DanmakuFactory {

    DanmakuFactory() {
    }

    /** @return null for a type this player does not show */
    public BaseDanmaku createDanmaku(int type) {
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
                return new R2LDanmaku();
            case BaseDanmaku.TYPE_SCROLL_LR:
                return new L2RDanmaku();
            case BaseDanmaku.TYPE_FIX_TOP:
                return new FTDanmaku();
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                return new FBDanmaku();
            default:
                return null;
        }
    }

    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        return createDanmaku(type);
    }
}
