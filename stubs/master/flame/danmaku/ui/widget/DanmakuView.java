// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Plays danmakus over a video: a clock runs while started, and each danmaku is drawn from its
 * time on, scrolling across (or standing at the top or bottom) on the first free line.
 */
public class DanmakuView extends View {
    private static final long FRAME_MS = 16;

    /**
     * In this stub the clock ticks, the parsed result and so every callback arrive on the main
     * thread; the library drives its drawing and callbacks from a handler thread of its own.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    /** Line given to each danmaku; -1 when it found no free line and is dropped. */
    private final Map<BaseDanmaku, Integer> lines = new IdentityHashMap<>();
    private final Map<BaseDanmaku, Bitmap> cache = new IdentityHashMap<>();

    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private IDanmakus danmakus;
    private boolean prepared;
    private boolean playing;
    private boolean danmakuVisible = true;
    private boolean drawingCache;
    private boolean finishedReported;
    private long lastTick;
    private int preparing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            timer.update(timer.currMillisecond + (now - lastTick));
            lastTick = now;
            if (callback != null) {
                callback.updateTimer(timer);
            }
            invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Draws each danmaku's text once into a bitmap and reuses it. */
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
        if (!enable) {
            cache.clear();
        }
    }

    /** Parses the danmakus off the main thread, then reports prepared(). */
    public void prepare(final BaseDanmakuParser parser, final DanmakuContext config) {
        this.config = config;
        prepared = false;
        final int generation = ++preparing;
        parser.setConfig(config);
        parser.setTimer(timer);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IDanmakus parsed = parser.getDanmakus();
                final IDanmakus result = parsed != null ? parsed : new Danmakus();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != preparing) {
                            return;
                        }
                        danmakus = result;
                        lines.clear();
                        cache.clear();
                        prepared = true;
                        if (callback != null) {
                            callback.prepared();
                        }
                    }
                });
            }
        }, "DanmakuParser").start();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Plays from the beginning. */
    public void start() {
        seekTo(0L);
        resume();
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public void restart() {
        pause();
        start();
    }

    public void seekTo(Long ms) {
        timer.update(ms == null ? 0 : ms);
        lines.clear();
        finishedReported = false;
        invalidate();
    }

    public long getCurrentTime() {
        return timer.currMillisecond;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (danmakus != null) {
            danmakus.addItem(item);
            finishedReported = false;
        }
    }

    public void show() {
        danmakuVisible = true;
        invalidate();
    }

    public void hide() {
        danmakuVisible = false;
        invalidate();
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    public void release() {
        pause();
        preparing++;
        prepared = false;
        if (danmakus != null) {
            danmakus.clear();
        }
        danmakus = null;
        lines.clear();
        cache.clear();
        invalidate();
    }

    private void applyStyle(BaseDanmaku item) {
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(item.textSize > 0 ? item.textSize : 25 * density * 0.6f);
        paint.setColor(item.textColor | 0xff000000);
        if (item.textShadowColor != 0) {
            paint.setShadowLayer(3, 0, 0, item.textShadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    private float lineHeight(BaseDanmaku item) {
        applyStyle(item);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top + item.padding * 2;
    }

    private float widthOf(BaseDanmaku item) {
        if (item.paintWidth < 0) {
            applyStyle(item);
            item.paintWidth = paint.measureText(String.valueOf(item.text)) + item.padding * 2;
        }
        return item.paintWidth;
    }

    /** Where the left edge of a danmaku is at the given time. */
    private float leftAt(BaseDanmaku item, long now, long duration) {
        float width = widthOf(item);
        float progress = (now - item.getTime()) / (float) duration;
        switch (item.getType()) {
            case BaseDanmaku.TYPE_SCROLL_RL:
                return getWidth() - progress * (getWidth() + width);
            case BaseDanmaku.TYPE_SCROLL_LR:
                return progress * (getWidth() + width) - width;
            default:
                return (getWidth() - width) / 2;
        }
    }

    /** Finds the first line the new danmaku can take without running into the last one there. */
    private int placeOnLine(BaseDanmaku item, List<BaseDanmaku> onScreen, long now, float lineHeight) {
        int type = item.getType();
        long duration = config.getDuration(type);
        int maxLines = config.getMaximumLines(type);
        int available = Math.max(1, (int) (getHeight() / lineHeight));
        if (maxLines > 0) {
            available = Math.min(available, maxLines);
        }
        boolean noOverlap = config.isOverlappingPrevented(type);
        for (int line = 0; line < available; line++) {
            boolean free = true;
            for (BaseDanmaku other : onScreen) {
                Integer otherLine = lines.get(other);
                if (other.getType() != type || otherLine == null || otherLine != line) {
                    continue;
                }
                if (type == BaseDanmaku.TYPE_SCROLL_RL) {
                    // The one ahead must have fully entered, and must not be caught before it leaves.
                    float otherRight = leftAt(other, now, duration) + widthOf(other);
                    free = otherRight < getWidth() && (noOverlap || otherRight < getWidth() - widthOf(item));
                } else if (type == BaseDanmaku.TYPE_SCROLL_LR) {
                    free = leftAt(other, now, duration) > 0;
                } else {
                    free = false;
                }
                if (!free) {
                    break;
                }
            }
            if (free) {
                return line;
            }
        }
        return noOverlap ? -1 : (int) (Math.random() * available);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || danmakus == null || config == null || getWidth() == 0) {
            return;
        }
        long now = timer.currMillisecond;
        List<BaseDanmaku> onScreen = new ArrayList<>();
        boolean anyAhead = false;
        for (BaseDanmaku item : danmakus.getCollection()) {
            long duration = config.getDuration(item.getType());
            if (item.getTime() > now) {
                anyAhead = true;
                break;
            }
            if (now >= item.getTime() + duration) {
                cache.remove(item);
                continue;
            }
            float lineHeight = lineHeight(item);
            Integer line = lines.get(item);
            if (line == null) {
                line = placeOnLine(item, onScreen, now, lineHeight);
                lines.put(item, line);
                if (line >= 0 && callback != null) {
                    callback.danmakuShown(item);
                }
            }
            if (line < 0) {
                continue;
            }
            onScreen.add(item);
            if (!danmakuVisible) {
                continue;
            }
            float left = leftAt(item, now, duration);
            float top = item.getType() == BaseDanmaku.TYPE_FIX_BOTTOM
                    ? getHeight() - (line + 1) * lineHeight : line * lineHeight;
            drawItem(canvas, item, left, top);
        }
        if (!anyAhead && onScreen.isEmpty() && !finishedReported && !danmakus.isEmpty()) {
            finishedReported = true;
            if (callback != null) {
                callback.drawingFinished();
            }
        }
    }

    private void drawItem(Canvas canvas, BaseDanmaku item, float left, float top) {
        applyStyle(item);
        Paint.FontMetrics fm = paint.getFontMetrics();
        String text = String.valueOf(item.text);
        if (drawingCache) {
            Bitmap bitmap = cache.get(item);
            if (bitmap == null) {
                int width = Math.max(1, (int) Math.ceil(widthOf(item)));
                int height = Math.max(1, (int) Math.ceil(fm.bottom - fm.top + item.padding * 2));
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawText(text, item.padding, item.padding - fm.top, paint);
                cache.put(item, bitmap);
            }
            canvas.drawBitmap(bitmap, left, top, null);
        } else {
            canvas.drawText(text, left + item.padding, top + item.padding - fm.top, paint);
        }
    }
}
