package com.melrato.app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * 存储卡工具: the phone's own storage, the primary shared storage ("sd card") and a removable
 * external card when one is mounted.
 */
public class StorageUtil {

    private final Context context;

    public StorageUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The phone's internal data storage.
     */
    public String getPhonePath() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    /**
     * The primary shared storage, e.g. /storage/emulated/0.
     */
    public String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root of the removable card, e.g. /storage/1234-5678; null when none is mounted.
     */
    public String getExternalSdCardPath() {
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))
                    && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data");
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }

    public boolean hasExternalSdCard() {
        return getExternalSdCardPath() != null;
    }

    public boolean hasSdCard() {
        return hasExternalSdCard();
    }

    /**
     * Free bytes on the storage holding path, 0 when it cannot be read.
     */
    public long getAvailableSize(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * e.g. 512 gives "512B", 1536 "1.50KB", 3145728 "3.00MB".
     */
    public String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
