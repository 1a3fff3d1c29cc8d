// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * Stands still at the bottom.
 */
public class FBDanmaku extends BaseDanmaku {

    @Override
    public int getType() {
        return TYPE_FIX_BOTTOM;
    }
}
