package app.live.danmu;

/**
 * Controls a danmaku overlay that follows video playback. seekTo positions are in milliseconds.
 */
public interface DanmuController {

    /**
     * 弹幕视图开始
     */
    public void start();

    /**
     * 弹幕视图重新开始
     */
    public void restart();

    /**
     * 暂停
     */
    public void pause();

    /**
     * 展示弹幕视图
     */
    public void show();

    /**
     * 隐藏弹幕视图
     */
    public void hide();

    /**
     * 初始化
     */
    public void init();

    /**
     * 判断弹幕视图是否展示
     */
    public boolean isShown();

    /**
     * 加载弹幕
     */
    public void loadDanmu(String filePath, boolean autoStart, boolean seekBlocked);

    /**
     * 继续
     */
    public void resume();

    /**
     * 从position毫秒开始
     */
    public void seekTo(long position);

    /**
     * 释放弹幕控制器
     */
    public void release();

    /**
     * 添加弹幕
     * @param item 内容
     * @param position 开始展示的位置，相对时间
     */
    public void addItem(String item, long position);

    /**
     * The listener is told of each seek so the message window can follow.
     */
    public void setSeekListener(SeekListener listener);

    /**
     * 设置弹幕类型
     */
    public void setDanmuType(DanmuManager.DanmuType danmuType);
}
