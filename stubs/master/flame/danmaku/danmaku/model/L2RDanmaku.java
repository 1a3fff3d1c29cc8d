// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * Scrolls from left to right.
 */
public class L2RDanmaku extends BaseDanmaku {

    @Override
    public int getType() {
        return TYPE_SCROLL_LR;
    }
}
