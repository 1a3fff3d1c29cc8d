/*
 * Contract a chat view implements: it takes text messages tagged with a DanmuType and gift
 * messages, obeys start, pause, stop and release calls, reports its play position, and refreshes
 * gift and expression UI on request.
 */
package app.live.chat;

import com.melrato.app.bean.chat.ZXChatGiftMessage;

import app.live.danmu.DanmuManager.DanmuType;

public interface ChatListener {
    /**
     * 有消息过来时的接口
     * @param danmuType 展示的消息类型
     */
    public void addMessage(String message, DanmuType danmuType);

    /**
     * 展示礼物的方法
     */
    public void showGift(ZXChatGiftMessage giftType);

    /**
     * 开始
     */
    public void start();

    /**
     * 暂停
     */
    public void pause();

    /**
     * 停止
     */
    public void stop();

    /**
     * 重置
     */
    public void release();


    /**
     * 获得视图现在播放的位置
     */
    public long getPosition();

    public void refreshGiftSwitch();

    public void showExpressionPanel();
}
