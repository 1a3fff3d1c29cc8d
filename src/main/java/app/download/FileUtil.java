/*
 * Resolves the directories used for videos, replay files and resources, choosing the primary or
 * external card from a saved preference or from whether an external card is present. Each missing
 * directory is created before its absolute path is returned. The rest are stateless helpers for
 * existence, size, recursive deletion and MIME lookup.
 */
package app.download;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.melrato.app.util.StorageUtil;

import app.config.PrefKeys;
import app.util.SpUtil;

import java.io.File;

/**
 * 文件操作工具类
 */

public class FileUtil {

    private final static String TAG = "ZXFileUtil";

    /**
     * 获得视频存放路径
     */
    public static String getVideoPath(Context context, int videoId) {
        String dir = getVideoDir(context);
        // Example: videoId 42 gives "<dir>/42.mp4".
        return dir + "/" + videoId + ".mp4";
    }

    /**
     * 获得视频存放目录
     */
    public static String getVideoDir(Context context) {
        // 0, also the default when unset, selects the primary card's lumora/video folder; any
        // other value selects the package-named folder on the external card.
        int storageType = SpUtil.getInt(context, PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
        StorageUtil storageUtil = new StorageUtil(context);
        File dir = null;
        if (storageType == 0) {
            dir = new File(storageUtil.getSdCardPath() + "/lumora/video");
        } else {
            dir = new File(storageUtil.getExternalSdCardPath() + "/Android/data/" + context.getPackageName() + "/video");
        }
        // A failed mkdirs is only logged, so the returned path may not exist.
        if (!dir.exists()) {
            createDir(dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * 获得回放文件目录
     */
    public static String[] getLiveBackDirs(Context context) {
        StorageUtil storageUtil = new StorageUtil(context);
        boolean isExternalExist = storageUtil.hasExternalSdCard();
        File sdCardDir = new File(storageUtil.getSdCardPath() + "/Android/data/" + context.getPackageName() + "/liveback");
        if (!sdCardDir.exists()) {
            createDir(sdCardDir);
        }

        if (isExternalExist) {
            File externalDir = new File(storageUtil.getExternalSdCardPath() + "/Android/data/" + context.getPackageName() + "/liveback");
            if (!externalDir.exists()) {
                createDir(externalDir);
            }
            // The primary directory is always first; the external one is added only when an
            // external card is reported.
            return new String[] {sdCardDir.getAbsolutePath(), externalDir.getAbsolutePath()};
        }

        return new String[] {sdCardDir.getAbsolutePath()};
    }

    /**
     * 获得资源存放路径
     */
    public static String[] getResourceDirs(Context context) {
        StorageUtil storageUtil = new StorageUtil(context);
        boolean isExternalExist = storageUtil.hasExternalSdCard();
        // Unlike the external entry, the primary resource folder is not under the package's
        // Android/data path.
        File sdDir = new File(storageUtil.getSdCardPath() + "/lumora/resource");
        if (!sdDir.exists()) {
            createDir(sdDir);
        }
        if (isExternalExist) {
            File externalDir = new File(storageUtil.getExternalSdCardPath() + "/Android/data/" + context.getPackageName() + "/lumora/resource");
            if (!externalDir.exists()) {
                createDir(externalDir);
            }
            return new String[] {sdDir.getAbsolutePath(), externalDir.getAbsolutePath()};
        }

        return new String[] {sdDir.getAbsolutePath()};
    }

    /**
     * 应用自己的存储目录: the app's directory on the external storage, or its internal files
     * directory when there is none.
     */
    public static String getStoragePath(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 应用缓存目录, external when there is one.
     */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        // A null path counts as missing rather than throwing.
        return path != null && new File(path).exists();
    }

    /**
     * Size of a file in bytes, 0 when it does not exist.
     */
    public static long fileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /**
     * Total size in bytes of the files in the directory and its subdirectories.
     */
    public static long getDirSize(File dir) {
        // Recurses into subdirectories; a directory whose listing fails contributes 0. Example:
        // a.bin of 100 bytes plus sub/b.bin of 50 gives 150.
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * Deletes the file, or the directory with everything in it; true when nothing is left.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        // Children go first because File.delete() fails on a non-empty directory; their results
        // are ignored and only the final delete decides the return value.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDir(file);
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteFile(File file) {
        return deleteDir(file);
    }

    /**
     * MIME type from the file's extension; the wildcard type when unknown.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // Lowercased before lookup, so "clip.MP4" is looked up as "mp4".
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }

    public static void createDir(File dir) {
        // mkdirs also creates missing parents; it returns false when the directory already exists
        // or cannot be made, and the result is only logged.
        boolean createDirSuccess = dir.mkdirs();
        Log.d(TAG, "createDirSuccess = " + createDirSuccess + ", dir = " + dir.getAbsolutePath());
    }
}
