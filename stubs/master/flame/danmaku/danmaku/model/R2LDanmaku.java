// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * Scrolls from right to left.
 */
public class R2LDanmaku extends BaseDanmaku {

    @Override
    public int getType() {
        return TYPE_SCROLL_RL;
    }
}
