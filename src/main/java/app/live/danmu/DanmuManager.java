/*
 * Drives a DanmakuView for chat bullet comments. The constructor registers a text style per
 * DanmuType and calls init, which sets the view callback and the DanmakuContext settings.
 * loadDanmu must then prepare the view, from an XML file or an empty source, before start, pause,
 * resume, restart and seekTo act on the view, since each checks isPrepared. addItem adds live
 * items styled by the current type, and seekTo forwards positions to a SeekListener. After release
 * the view is null, so the view calls are skipped.
 */
package app.live.danmu;

import android.content.Context;
import android.graphics.Color;

import com.melrato.app.activity.App;

import app.util.DensityUtils;
import app.util.Logger2;

import master.flame.danmaku.danmaku.model.IDanmakus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmuManager implements DanmuController {
    public static final String TAG = "e";

    public DanmakuView view;
    public Context context;

    /**
     * 弹幕数据源
     */
    public BaseDanmakuParser dataSource;

    /**
     * 弹幕展示的类型
     */
    public DanmuType type = DanmuType.CHAT;
    /**
     * 聊天展示弹幕的样式
     */
    public DanmuStyle chatStyle;
    /**
     * 为展示礼物展示的样式
     */
    public DanmuStyle giftStyle;
    /**
     * 样式集合
     */
    public HashMap<DanmuType, DanmuStyle> styles = new HashMap<>();

    /**
     * 展示弹幕配置参数
     */
    public DanmakuContext config;

    /**
     * 弹幕与视频同步的监听
     */
    public SeekListener seekListener;
    /**
     * Set by loadDanmu; autoStart is read by the prepared callback, seekBlocked by seekTo.
     */
    public boolean autoStart;
    public boolean seekBlocked;

    /**
     * 构造方法
     */
    public DanmuManager(DanmakuView view) {
        this.view = view;
        this.context = this.view.getContext();

        //创建展示消息为文本聊天消息时的样式
        chatStyle = new DanmuStyle(5, 20, Color.WHITE, Color.DKGRAY);
        //创建展示消息为礼物展示时的样式
        giftStyle = new DanmuStyle(5, 20, Color.parseColor("#00c7bf"), Color.DKGRAY);

        // addItem looks up its style here by the current type; both enum values are registered, so
        // the lookup finds a style unless the public map is changed.
        styles.put(DanmuType.CHAT, chatStyle);
        styles.put(DanmuType.GIFT, giftStyle);

        // Callback and config are set up once here; loadDanmu later hands config to the view.
        init();
    }

    @Override
    public void start() {
        if (view != null && view.isPrepared()) {
            Logger2.log(TAG, "danmuStart");
            // A positive view time is treated as playback already begun, so resume is used instead
            // of start; show runs in both cases.
            if (view.getCurrentTime() > 0) {
                resume();
            } else {
                view.start();
            }
            show();
        }
    }

    @Override
    public void restart() {
        if (view != null && view.isPrepared()) {
            Logger2.log(TAG, "danmuRestart");
            view.restart();
        }
    }

    @Override
    public void pause() {
        if (view != null && view.isPrepared()) {
            Logger2.log(TAG, "danmuPause");
            view.pause();
        }
    }

    @Override
    public void hide() {
        if (view != null) {
            Logger2.log(TAG, "danmu hide");
            view.hide();
        }
    }

    @Override
    public void init() {
        view.enableDanmakuDrawingCache(true);
        App.getInstance().isRelease();
        view.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // autoStart holds the value from the latest loadDanmu call and is read when the
                // view finishes preparing.
                if (autoStart) {
                    view.start();
                }
            }

            @Override
            public void updateTimer(DanmakuTimer frame) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {
            }
        });
        config = DanmakuContext.create();
        config.setScrollSpeedFactor(2.0F);

        dataSource = new DanmuParser();
        // Key 1 matches the type code addItem passes to createDanmaku, so this line cap applies to
        // live items.
        HashMap<Integer, Integer> maxLines = new HashMap<>();
        //最多展示8行弹幕
        maxLines.put(1, 8);
        config.setMaximumLines(maxLines);
        HashMap<Integer, Boolean> ovlp = new HashMap<>();
        ovlp.put(1, true);
        ovlp.put(5, true);
        config.preventOverlapping(ovlp);
    }

    @Override
    public boolean isShown() {
        if (view != null) {
            return view.isShown();
        }
        return false;
    }

    @Override
    public void show() {
        if (view != null) {
            Logger2.log(TAG, "danmu show");
            view.show();
        }
    }

    @Override
    public void loadDanmu(String filePath, boolean autoStart, boolean seekBlocked) {
        // Flags are stored before the null check, so they are kept even when no view is left.
        this.autoStart = autoStart;
        this.seekBlocked = seekBlocked;
        if (view == null) {
            return;
        }
        if (filePath != null && !"".equals(filePath)) {
            File file = new File(filePath);
            //解析弹幕文件xml
            ILoader parser = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
            // A parse or missing-file error is only printed; the view is still prepared below with
            // whatever dataSource holds.
            try {
                parser.load(new FileInputStream(file));
                IDataSource<?> danmakus = parser.getDataSource();
                dataSource.load(danmakus);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            view.prepare(dataSource, config);
        } else {
            // With no file, an empty source still lets the view prepare, so items can be added
            // later through addItem and autoStart can start it.
            BaseDanmakuParser emptySource = new BaseDanmakuParser() {
                @Override
                public IDanmakus parse() {
                    return new Danmakus();
                }
            };
            view.prepare(emptySource, config);
        }
    }

    @Override
    public void resume() {
        if (view != null && view.isPrepared()) {
            Logger2.log(TAG, "danmuResume");
            view.resume();
            show();
        }
    }

    private void notifySeek(long ms) {
        if (seekListener != null) {
            seekListener.seek(ms);
        }
    }

    @Override
    public void seekTo(long ms) {
        // Any exception from the view seek or the listener is printed and swallowed.
        try {
            // When blocked, neither the view nor the seek listener hears the seek.
            if (seekBlocked) {
                return;
            }
            if (view != null && view.isPrepared()) {
                Logger2.log(TAG, "danmuSeek");
                view.seekTo(Long.valueOf(ms));
            }
            // The listener is notified even if the view is missing or not prepared, so a listener
            // such as DanmuSyncer can move its window regardless.
            notifySeek(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Fields are cleared whenever a view is present, prepared or not. After that, view is
        // null, so later calls do nothing.
        if (view != null) {
            Logger2.log(TAG, "danmuRelease");
            view.release();
            view = null;
            dataSource.release();
            dataSource = null;
            config = null;
        }
    }

    /**
     * 添加弹幕
     *
     * @param time 不大于0时在当前时间之后1200毫秒展示
     */
    @Override
    public void addItem(String text, long time) {
        if (view != null) {
            Logger2.log(TAG, "addDanmuItem " + text + "  " + time);
            // Type code 1 matches the maximum-lines key in init; a null result drops the text
            // silently.
            BaseDanmaku danmu = config.mDanmakuFactory.createDanmaku(1);
            if (danmu == null) {
                return;
            }
            DanmuStyle style = styles.get(type);
            danmu.text = text;
            danmu.padding = style.strokeWidth;
            // Style sizes are in sp and are converted to pixels for the current screen density.
            danmu.textSize = DensityUtils.sp2px(context, style.textSize);
            danmu.textColor = style.textColor;
            danmu.textShadowColor = style.shadowColor;
            danmu.setTime(time <= 0 ? view.getCurrentTime() + 1200 : time);
            view.addDanmaku(danmu);
        }
    }

    /**
     * 设置弹幕与布局的同步监听
     */
    @Override
    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * 设置弹幕的样式类型
     */
    @Override
    public void setDanmuType(DanmuType type) {
        // Affects only items added after this call; items already on screen keep their style.
        this.type = type;
    }

    /**
     * Inner, non-static class, so each instance belongs to a DanmuManager; addItem applies
     * strokeWidth as the item padding.
     */
    public class DanmuStyle {
        public int strokeWidth;
        public int textSize;
        public int textColor;
        public int shadowColor;

        public DanmuStyle(int strokeWidth, int textSize, int textColor, int shadowColor) {
            this.strokeWidth = strokeWidth;
            this.textSize = textSize;
            this.textColor = textColor;
            this.shadowColor = shadowColor;
        }
    }

    /**
     * 弹幕展示的内容样式：文本消息、礼物展示情况
     */
    public enum DanmuType {
        //消息为文本聊天
        CHAT,
        //消息为礼物
        GIFT
    }
}
