// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/**
 * One comment shown over the video at its time.
 */
public abstract class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_SCROLL_LR = 6;

    private long time;
    public CharSequence text;
    public int textColor;
    public int textShadowColor;
    /** In pixels. */
    public float textSize = -1;
    public int padding;
    public int index;

    /** Width measured by the view, -1 until measured. */
    public float paintWidth = -1;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public abstract int getType();
}
