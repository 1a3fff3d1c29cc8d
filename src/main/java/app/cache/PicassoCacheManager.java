/*
 * Clears and measures the Picasso disk cache, a fixed folder under the app's cache directory,
 * through one shared instance. Each method prints any exception and returns false or 0 in its
 * place.
 */
package app.cache;

import androidx.annotation.WorkerThread;

import com.melrato.app.activity.App;

import app.download.FileUtil;

import java.io.File;

public class PicassoCacheManager {

    public static PicassoCacheManager instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static PicassoCacheManager getInstance() {
        if (instance == null)
            instance = new PicassoCacheManager();
        return instance;
    }

    /**
     * 清理图片缓存
     */
    @WorkerThread
    public boolean clearDiskCache() {
        try {
            // Deletes the folder directly and passes on the result that deleteDir reports.
            return FileUtil.deleteDir(new File(App.getInstance().getCacheDir(), "picasso-cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 缓存数据大小
     */
    @WorkerThread
    public long getDiskCacheSize() {
        try {
            // Measures the same folder that clearDiskCache deletes, so after a successful clear
            // the size drops to whatever is written afterwards.
            return FileUtil.getDirSize(new File(App.getInstance().getCacheDir(), "picasso-cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
