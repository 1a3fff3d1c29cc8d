/*
 * Gives one shared handle for clearing and measuring the Glide image disk cache under the app's
 * cache directory. Both methods catch any exception, print it, and fall back to false or 0, so
 * callers see failure only through the return value.
 */
package app.cache;

import androidx.annotation.WorkerThread;

import com.melrato.app.activity.App;

import app.download.FileUtil;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * glide图片加载缓存
 */
public class GlideCacheManager {

    public static GlideCacheManager instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static GlideCacheManager getInstance() {
        if (instance == null)
            instance = new GlideCacheManager();
        return instance;
    }

    /**
     * 清理图片缓存
     */
    @WorkerThread
    public boolean clearDiskCache() {
        try {
            // Glide requires disk cache clearing off the main thread, which @WorkerThread marks.
            Glide.get(App.getInstance()).clearDiskCache();
            return true;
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
            // Measures the folder Glide uses by default for its internal disk cache.
            return FileUtil.getDirSize(new File(App.getInstance().getCacheDir(), "image_manager_disk_cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
