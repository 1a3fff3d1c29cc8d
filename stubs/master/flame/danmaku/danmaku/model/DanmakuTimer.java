// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * The play position of a DanmakuView, in milliseconds.
 */
public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long last = currMillisecond;
        currMillisecond = curr;
        return curr - last;
    }
}
