package app.module.stats;

import java.util.HashMap;
import java.util.Map;

import app.util.Logger2;
import io.flutter.plugin.common.EventChannel;

/**
 * Flutter 页面统计与原生到 Flutter 的事件通道：PageRouter 打开页面时记录页面名；
 * 通道按名字登记在 channels 中，Flutter 端开始监听后 eventSink 即可向其发送消息（没有监听时为 null）。
 */
public class PageStats {

    /**
     * 通道名 -> EventChannel，例如 "com.protonToFlutter"。
     */
    public static final Map<String, Object> channels = new HashMap<>();

    public static EventChannel.EventSink eventSink;

    private static String currentPage;

    /**
     * 记录最近一次打开的页面（不含查询参数）。
     */
    public static void recordPage(String page) {
        Logger2.debug("PageStats", "page: " + currentPage + " -> " + page);
        currentPage = page;
    }
}
