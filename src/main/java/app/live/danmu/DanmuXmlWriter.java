/*
 * Serialises chat messages into one danmu.xml file under the cache dir's danmu folder and returns
 * its absolute path, which can be passed to DanmuManager.loadDanmu. Every call overwrites the same
 * file. The chat id comes from the first message only, so an empty list throws before any file is
 * opened.
 */
package app.live.danmu;

import com.melrato.app.activity.App;
import com.melrato.app.bean.live_chat.ChatMessage;

import app.download.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class DanmuXmlWriter {

    public static String writeXml(List<ChatMessage> messages) throws Exception {

        FileOutputStream fos;

        String chatid = "" + messages.get(0).getSubclass_id();
        File dir = new File(FileUtil.getCacheDir(App.getInstance()) + "/danmu/");
        if (!dir.exists()) {
            // mkdir creates only the last directory level; the cache dir is expected to exist.
            dir.mkdir();
        }
        File outputFile = new File(dir, "danmu.xml");
        fos = new FileOutputStream(outputFile);
        try {

        StringBuffer danmuText = new StringBuffer();
        danmuText.append("<?xml version='1.0' encoding='UTF-8'?>");
        danmuText.append("<i>");
        danmuText.append("<chatserver>chat.service.example</chatserver>");
        danmuText.append("<chatid>" + chatid + "</chatid>");
        danmuText.append("<mission>0</mission>");
        danmuText.append("<maxlimit>8000</maxlimit>");
        danmuText.append("<source>k-v</source>");
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage info = messages.get(i);
            float relative_time = info.getRelative_time();
            //写入弹幕的xml文件中
            danmuText.append(String.format("<d p='%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s'>%9$s</d>",
                    new DecimalFormat("0.0000").format(relative_time),
                    "1",
                    "25",
                    "16777215",
                    String.valueOf(info.getChat_at()),
                    "0",
                    "fd3b921a",
                    String.valueOf(i),
                    escapeXml(info.getMessage())));
        }
        danmuText.append("</i>");
            fos.write(danmuText.toString().getBytes());
        } finally {
            fos.close();
        }
        return outputFile.getAbsolutePath();
    }

    // 转义消息中的XML特殊字符，避免破坏弹幕文件结构
    private static String escapeXml(String text) {
        // A null message yields null, which String.format writes as the text null.
        if (text == null) {
            return null;
        }
        // & must be replaced first. Otherwise the & in the entities added later would be escaped
        // again, turning &lt; into &amp;lt;.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&apos;")
                .replace("\"", "&quot;");
    }
}
