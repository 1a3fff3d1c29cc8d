/*
 * Turns an XML danmaku stream into the danmaku library's list. A pull parser walks the document,
 * and each d element's p attribute is split into time, type, size and colour. The context's
 * factory then creates the item. Any exception, such as a non-numeric field, ends parsing and
 * keeps the items read so far.
 */
package app.live.danmu;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 解析 DanmuXmlWriter 写出的弹幕 xml：每条 &lt;d p='相对时间(秒),类型,字号,颜色,...'&gt;内容&lt;/d&gt;
 */
public class DanmuParser extends BaseDanmakuParser {

    @Override
    protected IDanmakus parse() {
        Danmakus danmakus = new Danmakus();
        // With no InputStream source the result is empty rather than null.
        if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
            return danmakus;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput((InputStream) mDataSource.data(), "UTF-8");
            int index = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"d".equals(parser.getName())) {
                    continue;
                }
                // String.valueOf turns a missing p attribute into the text "null", which splits
                // into a single value and is then skipped.
                String[] values = String.valueOf(parser.getAttributeValue(null, "p")).split(",");
                // The text is read before the checks, so the parser has moved past the element
                // whether or not it is used.
                String text = parser.nextText();
                if (values.length < 4 || mContext == null) {
                    continue;
                }
                // values[1] is the danmaku type; a null from the factory skips the entry.
                BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(Integer.parseInt(values[1]));
                if (item == null) {
                    continue;
                }
                // 相对时间以秒记，弹幕时间以毫秒记
                item.setTime((long) (Float.parseFloat(values[0]) * 1000));
                item.textSize = Float.parseFloat(values[2]);
                // The colour arrives without alpha, and the OR makes it opaque: 16711680 becomes
                // 0xFFFF0000.
                item.textColor = 0xFF000000 | Integer.parseInt(values[3]);
                item.text = text;
                // index counts only the items that were added, in document order.
                item.index = index++;
                danmakus.addItem(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return danmakus;
    }
}
