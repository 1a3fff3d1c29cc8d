// Stand-in for DanmakuFlameMaster 0.9 (not served): only the members this app calls.
package master.flame.danmaku.danmaku.loader.android;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.android.AndroidFileSource;

/**
 * Loads a danmaku file in the bilibili XML format; a parser reads it.
 */
public class BiliDanmakuLoader implements ILoader {
    private static volatile BiliDanmakuLoader instance;
    private AndroidFileSource dataSource;

    private BiliDanmakuLoader() {
    }

    public static BiliDanmakuLoader instance() {
        if (instance == null) {
            synchronized (BiliDanmakuLoader.class) {
                if (instance == null) {
                    instance = new BiliDanmakuLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public AndroidFileSource getDataSource() {
        return dataSource;
    }

    @Override
    public void load(InputStream stream) throws IllegalDataException {
        if (stream == null) {
            throw new IllegalDataException("no danmaku stream");
        }
        dataSource = new AndroidFileSource(stream);
    }
}
